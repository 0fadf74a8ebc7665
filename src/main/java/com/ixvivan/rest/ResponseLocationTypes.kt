/*
 * Wraps the location_types JSON list as types, which defaults to null.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class ResponseLocationTypes(
    @field:Json(name = "location_types")
    val types: List<Item>? = null
)
