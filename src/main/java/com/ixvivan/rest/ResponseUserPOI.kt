/*
 * Maps the user_poi JSON key to a nullable list of nullable Poi entries.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class ResponseUserPOI(
	@field:Json(name = "user_poi")
	val pois: List<Poi?>? = null
)
