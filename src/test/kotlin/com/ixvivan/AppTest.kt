package com.ixvivan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.Backend

/** The backend stand-in, started once for the test run before STApi is first used. */
object TestBackend {
    val backend: Backend = Backend(0).start().also {
        System.setProperty("stapi.base_url", "http://127.0.0.1:${it.port}/api/")
        // Retrofit hands callbacks to the main looper only on Dalvik, as a device's VM names itself.
        System.setProperty("java.vm.name", "Dalvik")
    }
}

/** Runs the app as its users start it: SplashActivity first, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun resetBackend() {
        TestBackend.backend.reset()
    }

    /** Idles the main looper until [condition] holds, while the stand-in answers on its own thread. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun waitForToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /** The next activity the app started, which must be a [type], created and resumed from its intent. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no activity started")
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    fun dialogMessage() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun launch(): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** From the start, signs in through SigninActivity and returns the MapActivity it opens. */
    fun signIn(name: String = "employee", password: String = "employee-pass"): MapActivity {
        grantLocation()
        launch()
        val signin = next(SigninActivity::class.java)
        type(signin, R.id.name, name)
        type(signin, R.id.password, password)
        ShadowToast.reset()
        signin.findViewById<android.view.View>(R.id.btn_signin).performClick()
        waitForToast("Login Successful")
        return next(MapActivity::class.java)
    }

    fun locationProviders(enabled: Boolean) = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        .forEach { shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(it, enabled) }

    /** Puts the device at the point, as the location provider would. */
    fun moveTo(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    }
}
