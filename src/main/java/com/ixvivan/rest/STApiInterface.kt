/*
 * Declares the backend's HTTP endpoints as Retrofit calls, whose relative paths resolve against
 * the base URL that STApi uses when it builds this interface with a Moshi converter for JSON
 * bodies. Each method returns a Call that does nothing until it is executed or enqueued.
 */
package com.ixvivan.rest

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface STApiInterface {
	@POST("register")
	fun register(@Body body: UserBody): Call<UserBody>

	@POST("login")
	fun login(@Body loginBody: LoginBody): Call<ResponseUser>

	@GET("poi/provinces")
	fun getProvinces(): Call<ResponseProvinces>

	@GET("poi/location_types")
	fun getLocationTypes(): Call<ResponseLocationTypes>

	@POST("poi/create")
	fun poiCreate(@Body body: PoiBody): Call<ResponsePOI>

	/**
	 * Retrofit leaves out any query parameter whose value is null, so the time range and user
	 * filter are each optional.
	 */
	@GET("poi/report")
	fun getPOIReport(@Query("startDateTime") startDateTime: Long?, @Query("endDateTime") endDateTime: Long?, @Query("userID") userID: Int?) : Call<ResponseReport>

	@GET("poi/supervisor_report")
	fun getAdminPOIReport(@Query("startDateTime") startDateTime: Long?, @Query("endDateTime") endDateTime: Long?) : Call<ResponseAdminReport>

	@POST("poi/visit")
	fun poiVisit(@Body body: PoiVisitBody): Call<UserBody>

	@POST("poi/near_by_poi")
	fun getPOIs(@Body poiListBody: POIListBody): Call<ResponseMapPOIs>
}
