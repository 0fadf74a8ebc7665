/*
 * Shows a supervisor's team report as a list. Each resume fetches today's report through STApi and
 * turns it into one header row plus one row per team member. A private ArrayAdapter then binds
 * those rows. A progress dialog covers the request, and both callbacks dismiss it. Tapping a
 * member row opens ReportActivity with that user's id as the "id" extra. Rows with no user id do
 * nothing, and neither does the header row.
 */
package com.ixvivan

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ixvivan.rest.ResponseAdminReport
import com.ixvivan.rest.STApi

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdminActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        findViewById<ListView>(R.id.users_report_list).onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                val row = parent.getItemAtPosition(position) as UsersReportItemWithHeader
                val userId = row.report?.user?.id
                if (!row.isHeader && userId != null) {
                    startActivity(Intent(this, ReportActivity::class.java).putExtra("id", userId))
                }
            }
    }

    /**
     * Loading runs in onResume rather than onCreate, so the list is fetched again whenever the
     * screen comes back to the front, for example after returning from a member's ReportActivity.
     */
    override fun onResume() {
        super.onResume()
        val dialog = ProgressDialog(this)
        dialog.setMessage("Loading")
        dialog.show()

        // The day bounds are built as text from today's local date. toUTC parses them in the
        // default time zone, giving epoch milliseconds for local midnight and for the next local
        // midnight. "24:00:00" parses because SimpleDateFormat is lenient by default and rolls it
        // over to 00:00 of the following day.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        STApi.API.getAdminPOIReport(toUTC("$date 00:00:00"), toUTC("$date 24:00:00"))
            .enqueue(object : Callback<ResponseAdminReport> {
                override fun onFailure(call: Call<ResponseAdminReport>, t: Throwable) {
                    dialog.dismiss()
                    Toast.makeText(this@AdminActivity, t.message, Toast.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<ResponseAdminReport>, response: Response<ResponseAdminReport>) {
                    dialog.dismiss()
                    // A non-2xx reply only closes the dialog and leaves whatever list was already
                    // shown.
                    if (response.isSuccessful) {
                        // The list always starts with one header row, so an empty or missing
                        // usersReport still shows the column titles. With one team member the
                        // adapter holds two rows.
                        val rows = mutableListOf(UsersReportItemWithHeader(true))
                        response.body()?.usersReport?.forEach {
                            rows.add(UsersReportItemWithHeader(false, "${it.user?.firstName} ${it.user?.lastName}", it))
                        }
                        findViewById<ListView>(R.id.users_report_list).adapter = Myadaptor(this@AdminActivity, rows)
                    }
                }
            })
    }

    private fun toUTC(date: String): Long {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date)!!.time
    }

    private class Myadaptor(context: Context, rows: List<UsersReportItemWithHeader>) :
        ArrayAdapter<UsersReportItemWithHeader>(context, 0, rows) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_users_report, parent, false)
            val row = getItem(position)!!
            val report = row.report
            // A header row, or one without a report, shows the localized column titles instead of
            // data.
            val texts = if (row.isHeader || report == null) {
                listOf(R.string.name, R.string.visits_today, R.string.mtd, R.string.kpi).map { context.getString(it) }
            } else {
                listOf(
                    row.title.toString(),
                    report.poiVisitedOfCurrentDay.toString(),
                    "${report.poiVisitedOfCurrentMonth}/${report.assignTargetVisitsPerMonth}",
                    "${Math.round(report.kpi * 100) / 100.0}%"
                )
            }
            // These ids must stay in the same order as texts: name, visits today, MTD, KPI. Every
            // call overwrites all four views, so a recycled convertView keeps no stale text.
            listOf(R.id.user_name, R.id.user_visits_today, R.id.user_mtd, R.id.user_kpi).forEachIndexed { i, id ->
                view.findViewById<TextView>(id).text = texts[i]
            }
            return view
        }
    }
}
