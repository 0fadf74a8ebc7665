/*
 * Adds JSON Accept and Content-Type headers to every outgoing OkHttp request, plus a bearer token
 * when a user is stored in Hawk under the key "user".
 */
package com.ixvivan.rest

import com.orhanobut.hawk.Hawk
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {
    private val HEADER_AUTHORIZATION  = "Authorization";
    override fun intercept(chain: Interceptor.Chain?): Response {
        val original = chain!!.request();
        val requestBuilder = original.newBuilder();
        requestBuilder.addHeader("Accept","application/json")
        requestBuilder.addHeader("Content-Type","application/json")
        // With no stored user, the request goes out without an Authorization header.
        if(Hawk.contains("user")) {
            val user: ResponseUser = Hawk.get("user");
            requestBuilder.addHeader(HEADER_AUTHORIZATION, "Bearer ${user.token}")
        }
        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
