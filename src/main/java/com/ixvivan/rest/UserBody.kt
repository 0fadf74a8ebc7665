package com.ixvivan.rest

import com.squareup.moshi.Json

/**
 * Mutable with empty-string defaults, so SignupActivity fills the fields after construction.
 */
data class UserBody(
	@field:Json(name = "first_name")
	var firstName: String = "",
	@field:Json(name = "middle_name")
	var middleName: String = "",
	@field:Json(name = "last_name")
	var lastName: String = "",
	@field:Json(name = "username")
	var userName: String = "",
	@field:Json(name = "password")
	var password: String = "",
	@field:Json(name = "phone")
	var phoneNo: String = "",
	@field:Json(name = "email")
	var email: String = ""
)
