package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * One visit of a report: the POI visited and the visit itself.
 */
data class VisitsItem(
	@field:Json(name = "poi")
	val poi: Poi? = null,
	@field:Json(name = "visit")
	val visit: Visit? = null
)
