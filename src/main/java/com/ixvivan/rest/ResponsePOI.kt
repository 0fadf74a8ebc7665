/*
 * Wraps a single poi object, which defaults to null.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class ResponsePOI(
	@Json(name = "poi")
	val poi: Poi? = null
)
