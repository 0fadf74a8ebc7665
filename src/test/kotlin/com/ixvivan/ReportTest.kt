/*
 * Tests the daily report and the supervisor's team report. Visits are posted straight through
 * STApi with the signed-in user's token, without going through the map screen. The screens are
 * then opened from the menu and checked against the counts Backend computes.
 */
package com.ixvivan

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import com.ixvivan.rest.PoiVisitBody
import com.ixvivan.rest.STApi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReportTest : AppTest() {
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun rowTexts(list: ListView, position: Int, vararg ids: Int) =
        list.adapter.getView(position, null, list).let { row -> ids.map { row.findViewById<TextView>(it).text.toString() } }

    /**
     * execute() runs each call synchronously on the test thread, and every visit must succeed
     * before the report is opened.
     */
    private fun visit(vararg poiIds: String) = poiIds.forEach {
        assertTrue(STApi.API.poiVisit(PoiVisitBody(it, "6.9271", "79.8612", "5.0")).execute().isSuccessful)
    }

    @Test
    fun dailyReportShowsTodaysVisits() {
        val map = signIn()
        visit("1", "2")
        shadowOf(map).clickMenuItem(R.id.report_menu)
        val report = next(ReportActivity::class.java)
        waitFor("report") { text(report, R.id.totalVisitPerDay) == "2" }
        assertEquals(SimpleDateFormat("dd-M-yyyy", Locale.ENGLISH).format(Date()), text(report, R.id.currentDate))
        // Backend's KPI is month visits × 100 / total target of all POIs: 2 × 100 / 22 = 9.0909…,
        // shown as "9.09%". "2/22" is the same pair of numbers.
        assertEquals("9.09%", text(report, R.id.kpiValue))
        assertEquals("2/22", text(report, R.id.mtdValue))
        val list = report.findViewById<ListView>(R.id.reportlist)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        listOf("Main Street Shop", "Harbour Warehouse").forEachIndexed { i, name ->
            val (title, time) = rowTexts(list, i, R.id.report_title, R.id.report_date)
            assertEquals(name, title)
            // Each row's time is expected to start with today's local date.
            assertTrue(time, time.startsWith(today))
        }
    }

    @Test
    fun teamReportListsTheTeamAndOpensAMembersReport() {
        var map = signIn()
        // The employee makes one visit before signing out, so the supervisor's report has data.
        visit("1")
        shadowOf(map).clickMenuItem(R.id.sign_out_menu)
        next(SigninActivity::class.java)
        map = signIn("supervisor", "super-pass")
        shadowOf(map).clickMenuItem(R.id.admin_report_menu)
        val admin = next(AdminActivity::class.java)
        val list = admin.findViewById<ListView>(R.id.users_report_list)
        // Two rows are expected: the header plus the one team member reporting to this supervisor.
        waitFor("team") { list.adapter?.count == 2 }
        val columns = intArrayOf(R.id.user_name, R.id.user_visits_today, R.id.user_mtd, R.id.user_kpi)
        assertEquals(listOf("Name", "Visits today", "MTD", "KPI"), rowTexts(list, 0, *columns))
        // The KPI is 1 × 100 / 22 = 4.5454…, which AdminActivity's adapter rounds to 4.55.
        assertEquals(listOf("Eric Fernando", "1", "1/22", "4.55%"), rowTexts(list, 1, *columns))

        // Clicking position 1 reaches AdminActivity's listener, which opens that member's report
        // with id 2 as the extra.
        list.performItemClick(null, 1, 1)
        val report = next(ReportActivity::class.java)
        assertEquals(2, report.intent.getIntExtra("id", 0))
        waitFor("employee's report") { text(report, R.id.totalVisitPerDay) == "1" }
        assertEquals(listOf("Main Street Shop"), rowTexts(report.findViewById(R.id.reportlist), 0, R.id.report_title))
    }
}
