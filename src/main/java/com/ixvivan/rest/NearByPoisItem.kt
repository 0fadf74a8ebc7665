/*
 * Moshi model pairing a Poi with its LocationType, its monthly visit target and visits this month,
 * and whether it was visited today, stored as an Int.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class NearByPoisItem(
	@field:Json(name = "assign_target_visits_per_month")
	val assignTargetVisitsPerMonth: Int? = null,

	@Json(name = "poi")
	val poi: Poi? = null,

	@field:Json(name = "poi_visited_of_current_month")
	val poiVisitedOfCurrentMonth: Int? = null,

	@field:Json(name = "location_type")
	val locationType: LocationType? = null,

	@field:Json(name = "is_visited_current_day")
	val isVisitedCurrentDay: Int? = null
)
