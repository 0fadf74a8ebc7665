package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * One team member of the supervisor report, with the counts that ResponseReport gives for one user.
 */
data class UsersReportItem(
	@field:Json(name = "user")
	val user: User? = null,
	@field:Json(name = "kpi")
	val kpi: Double = 0.0,
	@field:Json(name = "assign_target_visits_per_month")
	val assignTargetVisitsPerMonth: Int? = null,
	@field:Json(name = "poi_visited_of_current_day")
	val poiVisitedOfCurrentDay: Int? = null,
	@field:Json(name = "poi_visited_of_current_month")
	val poiVisitedOfCurrentMonth: Int? = null
)
