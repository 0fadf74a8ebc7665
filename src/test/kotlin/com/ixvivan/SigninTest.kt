/*
 * Tests SigninActivity and SignupActivity against Backend. A good sign-in stores name, password
 * and user in Hawk and opens MapActivity as a new task. Empty fields are refused one at a time,
 * and a wrong password fails without storing a user. Registration succeeds once, and a repeat with
 * the same username and email is refused with Backend's messages.
 */
package com.ixvivan

import android.content.Intent
import android.view.View
import com.orhanobut.hawk.Hawk
import com.ixvivan.rest.ResponseUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SigninTest : AppTest() {
    private fun signinScreen(): SigninActivity {
        grantLocation()
        launch()
        return next(SigninActivity::class.java)
    }

    @Test
    fun signsInStoresUserAndOpensMap() {
        val map = signIn()
        // Together these flags clear the existing task, so the map replaces the sign-in screen
        // instead of stacking on it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, map.intent.flags)
        assertEquals("employee", Hawk.get<String>("user_name"))
        assertEquals("employee-pass", Hawk.get<String>("password"))
        assertEquals("employee", Hawk.get<ResponseUser>("user").user?.username)
    }

    @Test
    fun refusesEmptyFieldsAndWrongPassword() {
        val signin = signinScreen()
        val button = signin.findViewById<View>(R.id.btn_signin)
        button.performClick()
        // The username is checked before the password, so with both empty only "Enter Username"
        // shows.
        assertEquals("Enter Username", ShadowToast.getTextOfLatestToast())

        type(signin, R.id.name, "employee")
        button.performClick()
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast())

        type(signin, R.id.password, "wrong")
        button.performClick()
        waitForToast("Login Failed")
        assertFalse(Hawk.contains("user"))
    }

    @Test
    fun signsUpAndReturnsToSignin() {
        signinScreen().findViewById<View>(R.id.go_register).performClick()
        val signup = next(SignupActivity::class.java)
        val register = signup.findViewById<View>(R.id.register)
        register.performClick()
        assertEquals("Fill The Above Requirements", ShadowToast.getTextOfLatestToast())

        val fields = mapOf(R.id.firstname to "Nina", R.id.middlename to "P", R.id.lastname to "Dias", R.id.username to "nina",
            R.id.password to "nina-pass", R.id.phone to "0710000003", R.id.email to "nina@example.com")
        fields.forEach { (id, text) -> type(signup, id, text) }
        register.performClick()
        waitForToast("Registration Successful: Please contact your admin for approval.")
        next(SigninActivity::class.java)

        // The still-open SignupActivity sends the same fields again. Backend reports username then
        // email as taken, and the app joins the two messages with a comma.
        register.performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast().contains("Registration Failed") }
        assertEquals("Registration Failed/Network Disconnected: The username has already been taken.,The email has already been taken.",
            ShadowToast.getTextOfLatestToast())
    }
}
