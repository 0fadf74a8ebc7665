/*
 * Carries a user profile whose fields are read by Moshi from the snake_case keys given in their
 * annotations.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * The role and approval flags are typed as strings rather than booleans. The three role flags
 * default to empty strings when the object is built in Kotlin, while every other field is
 * nullable.
 */
data class User(
	@field:Json(name = "is_supervisor")
	val isSupervisor: String = "",
	@field:Json(name = "is_manager")
	val isManager: String = "",
	@field:Json(name = "is_senior_manager")
	val isSeniorManager: String = "",
	@field:Json(name = "last_name")
	val lastName: String? = null,
	@field:Json(name = "created_at")
	val createdAt: String? = null,
	@field:Json(name = "is_super_admin")
	val isSuperAdmin: String? = null,
	@field:Json(name = "middle_name")
	val middleName: String? = null,
	@field:Json(name = "created_by")
	val createdBy: Int? = null,
	@field:Json(name = "updated_at")
	val updatedAt: String? = null,
	@field:Json(name = "phone")
	val phone: String? = null,
	@field:Json(name = "report_to")
	val reportTo: Int? = null,
	@field:Json(name = "is_approved")
	val isApproved: String? = null,
	@field:Json(name = "id")
	val id: Int? = null,
	@field:Json(name = "first_name")
	val firstName: String? = null,
	@field:Json(name = "email")
	val email: String? = null,
	@field:Json(name = "username")
	val username: String? = null
)
