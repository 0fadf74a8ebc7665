package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * @param latitude lat
 * @param longitude lon
 * @param startDateTime start datetime
 * @param endDateTime end datetime
 */
data class POIListBody(
        @field:Json(name = "latitude")
        var latitude: String = "",
        @field:Json(name = "longitude")
        var longitude: String = "",
        @field:Json(name = "startDateTime")
        var startDateTime: Long? = null,
        @field:Json(name = "endDateTime")
        var endDateTime: Long? = null
)
