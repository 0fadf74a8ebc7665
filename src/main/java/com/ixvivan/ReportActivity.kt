/*
 * Shows today's visit report for one user whose id arrives as an intent extra. Every onResume asks
 * the report endpoint for the span from today's midnight to the next one, covering the request
 * with a progress dialog that both callbacks dismiss. A successful body fills the list through the
 * private adapter and fills three summary text views. The adapter recycles row views through a
 * holder kept in each view's tag. It shows each visit's UTC timestamp in the device's zone.
 */
package com.ixvivan

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.ixvivan.rest.ResponseReport
import com.ixvivan.rest.STApi
import com.ixvivan.rest.VisitsItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.math.pow

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportActivity : AppCompatActivity() {
    var userId:Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        var tv_current_date = findViewById<TextView>(R.id.currentDate)
        var current_date = SimpleDateFormat("dd-M-yyyy", Locale.ENGLISH).format(Date())
        tv_current_date.text = current_date
        // Without an id extra, the default 0 is stored and sent as the user filter.
        userId = intent.getIntExtra("id", 0)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate reloads the report each time the screen comes back
        // to the front.
        val dialog =  ProgressDialog(this)
        dialog.setMessage("Loading")
        dialog.show()

        var date = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
        // SimpleDateFormat is lenient by default, so hour 24 rolls over to midnight of the next
        // day, giving a one-day window.
        STApi.API.getPOIReport(toUTC("$date 00:00:00"), toUTC("$date 24:00:00"), userId)
            .enqueue(object : Callback<ResponseReport> {
                override fun onFailure(call: Call<ResponseReport>, t: Throwable) {
                    dialog.dismiss()
                    Toast.makeText(this@ReportActivity, t.message, Toast.LENGTH_LONG).show()
                }

                override fun onResponse(call: Call<ResponseReport>, response: Response<ResponseReport>) {
                    dialog.dismiss()
                    // An unsuccessful status or an empty body leaves the views as they were, with
                    // no message.
                    if (response.isSuccessful) {
                        response.body()?.let {
                            // Null entries in visits are dropped before they reach the adapter.
                            findViewById<ListView>(R.id.reportlist).adapter = Myadaptor(this@ReportActivity, it.visits.filterNotNull())

                          // The KPI is rounded to two places, so 87.456 shows as 87.46%.
                          findViewById<TextView>(R.id.kpiValue).text= roundToDecimals(it.kpi,2).toString()+"%"
                            findViewById<TextView>(R.id.totalVisitPerDay).text = it.poiVisitedOfCurrentDay.toString()
                            // Month-to-date shows visited points over the monthly target, as in
                            // 12/40.
                            findViewById<TextView>(R.id.mtdValue).text= "${it.poiVisitedOfCurrentMonth}/${it.assignTargetVisitsPerMonth}"

                        }
                    }
                }

            })
    }


  /**
   * Parses text in the yyyy-MM-dd HH:mm:ss pattern and returns its epoch milliseconds; unparseable
   * text throws ParseException.
   */
  fun toUTC(date:String):Long{
       var dateFormatter:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())
        var date =  dateFormatter.parse(date)
       dateFormatter.timeZone = TimeZone.getTimeZone("UTC")//Specify your timezone
        return date?.time!!
    }
    /**
     * Scales by 10^n, rounds to a Long and divides back: 12.3456 with 2 becomes 1234.56, rounds to
     * 1235, then gives 12.35.
     */
    fun roundToDecimals(number: Double, numDecimalPlaces: Int): Double {
        val factor = 10.0.pow(numDecimalPlaces.toDouble())
        return (Math.round(number * factor) / factor)
    }


    private class Myadaptor(val context: Context, val visits: List<VisitsItem>) : BaseAdapter() {

        override fun getCount(): Int {
            return visits.size
        }

        override fun getItem(position: Int): VisitsItem {
            return visits[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            var holder: ViewHolder? = null

            // Only a freshly inflated view gets a new holder; a recycled view already carries one
            // in its tag.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_report, parent, false)
                holder =
                    ViewHolder(
                        view
                    )
                view.tag = holder
            } else {
                holder = view.tag as ViewHolder
            }

            val item = getItem(position)
            holder.title.text = item.poi?.geofencingName

       var dateFormatterUtc:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH)
       dateFormatterUtc.timeZone = TimeZone.getTimeZone("UTC")//Specify your timezone
       // createdAt is read as UTC and reformatted with the default zone; a null value becomes the
       // text null, which fails to parse and throws.
       var date =  dateFormatterUtc.parse(item.visit?.createdAt.toString())
            holder.date.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).format(date)
            return view!!
        }
        class ViewHolder(view: View) {
            val title: TextView = view.findViewById(R.id.report_title)
            val date: TextView = view.findViewById(R.id.report_date)
        }
    }
}
