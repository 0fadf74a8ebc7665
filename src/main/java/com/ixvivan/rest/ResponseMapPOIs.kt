/*
 * Holds the near_by_pois list of nearby POI items, defaulting to null.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class ResponseMapPOIs(
    @field:Json(name = "near_by_pois")
    val nearByPois: List<NearByPoisItem>? = null
)
