package com.ixvivan

import com.orhanobut.hawk.Hawk
import com.ixvivan.rest.ResponseUser
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun opensSigninWithoutUserAndMapWithStoredUser() {
        grantLocation()
        launch()
        next(SigninActivity::class.java)

        Hawk.put("user", ResponseUser("token"))
        launch()
        next(MapActivity::class.java)
    }
}
