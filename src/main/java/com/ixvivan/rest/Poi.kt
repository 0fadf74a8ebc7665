package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * @param distance distance
 * @param latitude latitude
 * @param createdAt created_at
 * @param createdBy created_by
 * @param locationId location_id
 * @param target target
 * @param updatedAt updated_at
 * @param provinceId province_id
 * @param geofencingName geofencing_name
 * @param updatedBy updated_by
 * @param id id
 * @param radius radius
 * @param countryId country_id
 * @param longitude longitude
 * @param status status
 */
data class Poi(
		@field:Json(name = "distance") val distance: Double? = null,
		@field:Json(name = "latitude") val latitude: String? = null,
		@field:Json(name = "created_at") val createdAt: String? = null,
		@field:Json(name = "created_by") val createdBy: Int? = null,
		@field:Json(name = "location_id") val locationId: Int? = null,
		@field:Json(name = "target") val target: Int? = null,
		@field:Json(name = "updated_at") val updatedAt: String? = null,
		@field:Json(name = "province_id") val provinceId: Int? = null,
		@field:Json(name = "geofencing_name") val geofencingName: String? = null,
		@field:Json(name = "updated_by") val updatedBy: Int? = null,
		@field:Json(name = "id") val id: Int? = null,
		@field:Json(name = "radius") val radius: Int? = null,
		@field:Json(name = "country_id") val countryId: Int? = null,
		@field:Json(name = "longitude") val longitude: String? = null,
		@field:Json(name = "status") val status: Int? = null
)
