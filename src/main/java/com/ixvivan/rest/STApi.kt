package com.ixvivan.rest

import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object STApi {
	/**
	 * This is read only once, when API is first built. Retrofit requires the trailing slash. The
	 * system property stapi.base_url, where set, replaces the default.
	 */
	private var BASE_URL = System.getProperty("stapi.base_url", "https://backend.example/api/")

	val API: STApiInterface = run {
		val client = OkHttpClient.Builder()
			.connectTimeout(60, TimeUnit.SECONDS)
			.addInterceptor(AuthInterceptor())
			.build()
		Retrofit.Builder()
			.baseUrl(BASE_URL)
			.client(client)
			.addConverterFactory(MoshiConverterFactory.create())
			.build()
			.create(STApiInterface::class.java)
	}

	/**
	 * string() consumes the body, so call this once. Unlike toError, parse failures throw here.
	 */
	fun toErrorObject(response: ResponseBody): ResponseError {
		val moshi = Moshi.Builder().build()
		val adapter = moshi.adapter(ResponseError::class.java)
		return adapter.fromJson(response.string())!!
	}
}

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
