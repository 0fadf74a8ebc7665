/*
 * Moshi model that maps a JSON object's name and id, both nullable.
 */
package com.ixvivan.rest

import com.squareup.moshi.Json

data class Item(

	@Json(name = "name")
	val name: String? = null,

	@Json(name = "id")
	val id: Int? = null
)
