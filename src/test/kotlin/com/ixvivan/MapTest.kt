/*
 * Drives MapActivity end to end against Backend. Each test signs in through AppTest, then
 * simulates location and taps rows, buttons and menu items, idling the main looper until the
 * asynchronous replies land. The tests cover the status icons and texts for enabled and disabled
 * providers and the nearby-POI list with its visit rules. They also cover renewal of a rejected
 * token, the menu's screens and its supervisor-only item, reloads, and the download speed test
 * routed through an HTTP proxy.
 */
package com.ixvivan

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.orhanobut.hawk.Hawk
import com.ixvivan.rest.ResponseUser
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MapTest : AppTest() {
    private fun list(map: MapActivity): ListView = map.findViewById(R.id.list_of_dashboard)

    /**
     * Builds a fresh row from the adapter instead of reading on-screen children, so the result
     * reflects the adapter's current data even before the ListView lays out.
     */
    private fun row(map: MapActivity, position: Int): View = list(map).adapter.getView(position, null, list(map))

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Compares drawables by the resource id Robolectric's shadow records for them.
     */
    private fun icon(map: MapActivity, id: Int) = shadowOf(map.findViewById<ImageView>(id).drawable).createdFromResId

    private fun assertStatus(map: MapActivity, status: String, gpsIcon: Int, antennaIcon: Int) {
        // The GPS and antenna status texts are both expected to show the same word.
        assertEquals(listOf(status, status), listOf(R.id.gps_status, R.id.ant_status).map { text(map.window.decorView, it) })
        assertEquals(listOf(gpsIcon, antennaIcon), listOf(icon(map, R.id.gps), icon(map, R.id.antenna)))
    }

    /** Signed in, at the Main Street Shop, with the dashboard loaded. */
    private fun dashboard(name: String = "employee", password: String = "employee-pass"): MapActivity {
        val map = signIn(name, password)
        moveTo(6.9271, 79.8612)
        // The dashboard loads once a location fix arrives. The test data yields three POIs, so a
        // count of 3 means the list is filled.
        waitFor("list") { list(map).adapter?.count == 3 }
        return map
    }

    private fun proxyTo(port: Int) {
        // These JVM-wide properties route traffic that honours the JVM proxy settings, such as the
        // speed-test download, to the given port. The finally block below clears them so later
        // tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    @Test
    fun dashboardShowsStatusAndListsNearbyPois() {
        locationProviders(true)
        val map = dashboard()
        assertStatus(map, "Enable", R.drawable.ic_antenna, R.drawable.ic_tower)
        // moveTo sets accuracy to 5f, which the screen shows as "5.0 m".
        assertEquals("5.0 m", text(map.window.decorView, R.id.accuracy))
        assertEquals(R.drawable.ic_gps, icon(map, R.id.location))
        val first = row(map, 0)
        assertEquals("Main Street Shop", text(first, R.id.title_text_view))
        assertEquals("MTD : 0/10", text(first, R.id.mtd_text_view))
        assertEquals("Shop", text(first, R.id.preference))
        assertEquals("100 m", text(first, R.id.distance))
        // The tick stays hidden because nothing has been visited today.
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.tick).visibility)
        // Loading the dashboard also caches location types and provinces in Hawk, which
        // POIActivity later reads.
        waitFor("location types and provinces in Hawk") { Hawk.contains("location_types") && Hawk.contains("provinces") }
    }

    @Test
    fun locationOffShowsDisabledStatusAndDialog() {
        // With both providers off, both statuses show Disable with the "no" icons, and an alert
        // dialog appears.
        locationProviders(false)
        val map = signIn()
        assertStatus(map, "Disable", R.drawable.ic_antenna_no, R.drawable.ic_tower_no)
        assertEquals("GPS is Not Enable", dialogMessage())
    }

    @Test
    fun visitsPoiInRangeOnceAndRefusesOutOfRange() {
        val map = dashboard()
        // Row 1 lies outside its radius from this point, so a tap only toasts and opens no dialog.
        row(map, 1).performClick()
        assertTrue(ShadowToast.showedToast("Out Of Range"))

        row(map, 0).performClick()
        assertEquals("Are you sure you want to VISIT POI", dialogMessage())
        // Confirming posts the visit. The row then shows a tick, and the month count goes from 0
        // to 1.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForToast("Visited Successfully")
        waitFor("tick") { row(map, 0).findViewById<View>(R.id.tick).visibility == View.VISIBLE }
        assertEquals("MTD : 1/10", text(row(map, 0), R.id.mtd_text_view))

        // A second tap on the same day gets the refusal toast instead of the confirm dialog.
        row(map, 0).performClick()
        assertEquals("You already Visited POI You can try again after 24hr", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredSessionSignsInAgainOrGoesToSignin() {
        val map = signIn()
        val token = Hawk.get<ResponseUser>("user").token
        // reset() clears Backend's tokens, so the stored token now gets a 401. The app signs in
        // again with the saved name and password, toasts "Updating your session." and stores a new
        // token.
        TestBackend.backend.reset()
        moveTo(6.9271, 79.8612)
        waitFor("list after signing in again") { list(map).adapter?.count == 3 }
        assertTrue(ShadowToast.showedToast("Updating your session."))
        assertNotEquals(token, Hawk.get<ResponseUser>("user").token)

        // Tokens are cleared again, and the saved password no longer matches. Signing in again
        // therefore fails, and the app drops "user" and opens SigninActivity.
        TestBackend.backend.reset()
        Hawk.put("password", "changed")
        map.findViewById<View>(R.id.gps).performClick()
        waitFor("signin") { !Hawk.contains("user") }
        next(SigninActivity::class.java)
    }

    @Test
    fun menuOpensEachScreenAndShowsTeamReportToSupervisorsOnly() {
        var map = dashboard()
        val menu = map.findViewById<Toolbar>(R.id.my_toolbar).menu
        // An employee's menu hides the team report item; it becomes visible only after signing in
        // as a supervisor.
        assertFalse(menu.findItem(R.id.admin_report_menu).isVisible)
        val screens = mapOf(R.id.about_menu to AboutActivity::class.java, R.id.report_menu to ReportActivity::class.java,
            R.id.add_poi_menu to POIActivity::class.java)
        screens.forEach { (item, screen) ->
            shadowOf(map).clickMenuItem(item)
            next(screen)
        }
        map.findViewById<View>(R.id.add_poi).performClick()
        next(POIActivity::class.java)

        shadowOf(map).clickMenuItem(R.id.sync_menu)
        // The loading view is visible as soon as the click returns and is hidden once the reload
        // finishes.
        assertEquals(View.VISIBLE, map.findViewById<View>(R.id.loading).visibility)
        waitFor("reload") { map.findViewById<View>(R.id.loading).visibility == View.INVISIBLE }

        shadowOf(map).clickMenuItem(R.id.sign_out_menu)
        assertFalse(Hawk.contains("user"))
        next(SigninActivity::class.java)
        map.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        map = signIn("supervisor", "super-pass")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(map.findViewById<Toolbar>(R.id.my_toolbar).menu.findItem(R.id.admin_report_menu).isVisible)
        shadowOf(map).clickMenuItem(R.id.admin_report_menu)
        next(AdminActivity::class.java)
    }

    @Test
    fun statusButtonsReloadTheList() {
        val map = dashboard()
        // Both status buttons do the same thing: toast "Sync...", show the loading view and reload
        // the list.
        for (button in listOf(R.id.gps, R.id.antenna)) {
            map.findViewById<View>(button).performClick()
            assertEquals("Sync...", ShadowToast.getTextOfLatestToast())
            assertEquals(View.VISIBLE, map.findViewById<View>(R.id.loading).visibility)
            waitFor("reload") { map.findViewById<View>(R.id.loading).visibility == View.INVISIBLE }
        }
    }

    @Test
    fun downloadShowsSpeedOrReenablesTheButton() {
        val map = signIn()
        val button = map.findViewById<View>(R.id.download)
        try {
            proxyTo(TestBackend.backend.port)
            button.performClick()
            assertFalse(button.isEnabled)
            // The speed text must be a number with two decimals followed by Mb/s or Kb/s, e.g.
            // "8.25 Mb/s".
            waitFor("speed") { text(map.window.decorView, R.id.dow_status).matches(Regex("\\d+\\.\\d\\d [MK]b/s")) }
            assertTrue(button.isEnabled)

            var crash: Throwable? = null
            // Exceptions thrown on any thread without a handler are captured here instead of
            // ending the run, so the test can assert that none happened.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = e }
            // ServerSocket(0) takes a free port and use{} closes it at once. Proxy connections to
            // that port are refused, the download fails, and the button must still come back
            // enabled.
            proxyTo(ServerSocket(0).use { it.localPort })
            button.performClick()
            waitFor("button enabled again") { button.isEnabled }
            assertNull(crash)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null)
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }
}
