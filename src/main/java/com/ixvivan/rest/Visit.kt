package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * created_at is UTC, "yyyy-MM-dd HH:mm:ss"; ReportActivity shows it in local time.
 */
data class Visit(
	@field:Json(name = "created_at")
	val createdAt: String? = null
)
