/*
 * Holds the body of a report response, with each property read from the snake_case JSON key named
 * in its @field:Json annotation.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * The visits list may hold null entries, and the three visit counts are nullable.
 */
data class ResponseReport(
	@field:Json(name = "visits")
	val visits: List<VisitsItem?>,
	@field:Json(name = "kpi")
	val kpi: Double = 0.0,
	@field:Json(name = "assign_target_visits_per_month")
	val assignTargetVisitsPerMonth: Int? = null,
	@field:Json(name = "poi_visited_of_current_day")
	val poiVisitedOfCurrentDay: Int? = null,
	@field:Json(name = "poi_visited_of_current_month")
	val poiVisitedOfCurrentMonth: Int? = null
)
