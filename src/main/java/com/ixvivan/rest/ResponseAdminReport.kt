/*
 * Moshi model of an admin report: visit items, a KPI, a monthly visit target, per-user reports,
 * and counts of POIs visited today and this month.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * Every property is nullable with a null default, so callers must handle a missing value for any
 * of them.
 */
data class ResponseAdminReport(
	@Json(name = "visits")
	val visits: List<VisitsItem>? = null,
	@Json(name = "kpi")
	val kpi: Double? = null,
	@field:Json(name = "assign_target_visits_per_month")
	val assignTargetVisitsPerMonth: Int? = null,
	@field:Json(name = "users_report")
	val usersReport: List<UsersReportItem>? = null,
	@field:Json(name = "poi_visited_of_current_day")
	val poiVisitedOfCurrentDay: Int? = null,
	@field:Json(name = "poi_visited_of_current_month")
	val poiVisitedOfCurrentMonth: Int? = null
)
