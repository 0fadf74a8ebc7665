/*
 * Carries the provinces list as Item entries, defaulting to null.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class ResponseProvinces(
    @field:Json(name = "provinces")
    val provinces: List<Item>? = null
)
