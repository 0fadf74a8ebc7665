/*
 * Holds point-of-interest fields for Moshi JSON under the same snake_case keys that Poi uses, but
 * every value here is a string.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * Every field defaults to an empty string, so an unset field is written as "" rather than null.
 */
data class PoiBody(
        @field:Json(name = "geofencing_name") var name: String = "",
        @field:Json(name = "location_id") var locationId: String = "",
        @field:Json(name = "province_id") var provinceId: String = "",
        @field:Json(name = "latitude") var latitude: String = "",
        @field:Json(name = "longitude") var longitude: String = "",
        @field:Json(name = "radius") var radius: String = ""
)
