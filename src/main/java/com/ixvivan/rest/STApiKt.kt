@file:JvmName("STApiKt")

package com.ixvivan.rest

import com.squareup.moshi.Moshi
import okhttp3.ResponseBody

/**
 * Any read or parse failure, including a JSON null, yields a generic error.
 */
fun ResponseBody.toError(): ResponseError {
	val moshi = Moshi.Builder().build()
	val adapter = moshi.adapter(ResponseError::class.java)
	try{
		return adapter.fromJson(this.string())!!
	}catch (e:Exception){
		return ResponseError("Some Error", mapOf())
	}
}
