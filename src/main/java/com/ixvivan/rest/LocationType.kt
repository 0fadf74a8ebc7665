/*
 * Moshi model of a location type; its timestamps stay as raw strings and every field is nullable.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class LocationType(

	@Json(name = "updated_at")
	val updatedAt: String? = null,

	@Json(name = "name")
	val name: String? = null,

	@Json(name = "created_at")
	val createdAt: String? = null,

	@Json(name = "id")
	val id: Int? = null
)
