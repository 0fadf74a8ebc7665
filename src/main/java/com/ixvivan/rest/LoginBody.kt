/*
 * Moshi request body with an email and a password, both empty strings by default.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class LoginBody(
	@Json(name="email")
	var email: String = "",

	@Json(name="password")
	var password: String = ""
)
