/*
 * Login response: a required token plus an optional user profile.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class ResponseUser(
	@field:Json(name = "token")
	val token: String,
	@field:Json(name = "user")
	val user: User? = null
)
