/*
 * Error payload pairing a message with arrays of error strings keyed by name; unlike the other
 * models, neither field has a default.
 */
package com.ixvivan.rest

data class ResponseError(
    val message: String,
    val errors: Map<String, Array<String>>
)
