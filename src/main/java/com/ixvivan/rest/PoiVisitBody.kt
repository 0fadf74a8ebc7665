/*
 * Moshi-mapped body for recording a POI visit; the id, coordinates and accuracy are all sent as
 * strings, each defaulting to empty.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class PoiVisitBody(
    @Json(name = "poi_id") var poi_id: String = "",
    @Json(name = "latitude") var latitude: String = "",
    @Json(name = "longitude") var longitude: String = "",
    @Json(name = "accuracy") var accuracy: String = ""
)
