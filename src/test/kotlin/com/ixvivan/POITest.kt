/*
 * Tests POI creation and the about screen's version text, both reached from MapActivity's menu
 * after sign-in. The POI test checks three things: an empty name is refused, a created POI closes
 * POIActivity, and after a sync the new POI is listed first with the spinner's default location
 * type.
 */
package com.ixvivan

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class POITest : AppTest() {
    @Test
    fun addsPoiAtTheCurrentLocationWhichTheDashboardThenLists() {
        val map = signIn()
        // The new POI is created at this point. After the sync it is the nearest, so Backend's
        // distance order puts it at row 0, and the list grows from 3 rows to 4.
        moveTo(6.95, 79.90)
        val list = map.findViewById<ListView>(R.id.list_of_dashboard)
        waitFor("dashboard") { list.adapter?.count == 3 && Hawk.contains("location_types") && Hawk.contains("provinces") }
        shadowOf(map).clickMenuItem(R.id.add_poi_menu)
        val poi = next(POIActivity::class.java)
        val create = poi.findViewById<View>(R.id.create_poi)
        // Only the radius is filled, so the empty name makes the first click fail the field check.
        type(poi, R.id.radius, "50")
        create.performClick()
        assertEquals("Fill The Above Requirements", ShadowToast.getTextOfLatestToast())

        type(poi, R.id.poi_name, "New Kiosk")
        create.performClick()
        waitForToast("POI Created Successfully")
        assertTrue(poi.isFinishing)

        shadowOf(map).clickMenuItem(R.id.sync_menu)
        waitFor("new POI listed") { list.adapter.count == 4 }
        val row = list.adapter.getView(0, null, list)
        assertEquals("New Kiosk", row.findViewById<TextView>(R.id.title_text_view).text.toString())
        assertEquals("Shop", row.findViewById<TextView>(R.id.preference).text.toString())
        row.performClick()
        assertEquals("Are you sure you want to VISIT POI", dialogMessage())
    }

    @Test
    fun aboutShowsTheVersion() {
        shadowOf(signIn()).clickMenuItem(R.id.about_menu)
        val about = next(AboutActivity::class.java)
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.version).text.toString())
    }
}
