/*
 * Lets the user create a POI at the device's last known location. onCreate loads the location
 * types and provinces saved in Hawk and shows their names in two spinners. onCreatePOI, used as a
 * click handler, maps the spinner positions back to those lists and reads the typed name and
 * radius. It then posts a PoiBody through STApi. The activity finishes only after a successful
 * reply, and every failure is reported by toast.
 */
package com.ixvivan

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.orhanobut.hawk.Hawk
import com.ixvivan.rest.Item
import com.ixvivan.rest.PoiBody
import com.ixvivan.rest.ResponsePOI
import com.ixvivan.rest.STApi
import com.ixvivan.rest.toError

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class POIActivity : AppCompatActivity() {

    /**
     * These lists are kept in the same order as the spinner entries, so a spinner position indexes
     * straight into them.
     */
    private var locationTypes: List<Item> = listOf()
    private var provinces: List<Item> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poi)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        // With nothing saved under these keys, the lists and therefore the spinners stay empty.
        // POITest waits until both keys exist before opening this screen.
        locationTypes = Hawk.get("location_types", listOf())
        provinces = Hawk.get("provinces", listOf())
        findViewById<Spinner>(R.id.location_type).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, locationTypes.map { it.name })
        findViewById<Spinner>(R.id.province).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, provinces.map { it.name })
    }

    fun onCreatePOI(view: View) {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The passive provider returns the latest fix any provider has delivered, without starting
        // a new request. The result can be null, which is handled below.
        val location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        // getOrNull turns an empty spinner's position (INVALID_POSITION, -1) into null. That
        // becomes an empty id, which fails the check below.
        val locationType = locationTypes.getOrNull(findViewById<Spinner>(R.id.location_type).selectedItemPosition)
        val province = provinces.getOrNull(findViewById<Spinner>(R.id.province).selectedItemPosition)
        val body = PoiBody().apply {
            this.name = findViewById<EditText>(R.id.poi_name).text.toString()
            this.locationId = locationType?.id?.toString() ?: ""
            this.provinceId = province?.id?.toString() ?: ""
            this.radius = findViewById<EditText>(R.id.radius).text.toString()
        }
        // Location is checked first, so without a fix this message shows even when fields are
        // empty.
        if (location == null) {
            Toast.makeText(this, "Location is not available", Toast.LENGTH_SHORT).show()
        } else if (body.name.isNotEmpty() &&
            body.locationId.isNotEmpty() &&
            body.provinceId.isNotEmpty() &&
            body.radius.isNotEmpty()
        ) {
            // Coordinates are filled in only after the fields pass the check, and they are sent as
            // strings like the other fields.
            body.latitude = location.latitude.toString()
            body.longitude = location.longitude.toString()
            STApi.API.poiCreate(body)
                .enqueue(object : Callback<ResponsePOI> {
                    override fun onFailure(call: Call<ResponsePOI>, t: Throwable) {
                        Toast.makeText(applicationContext, "POI Creation Failed/Network Disconnected", Toast.LENGTH_SHORT).show()
                    }

                    override fun onResponse(call: Call<ResponsePOI>, response: Response<ResponsePOI>) {
                        if (response.isSuccessful) {
                            Toast.makeText(applicationContext, "POI Created Successfully", Toast.LENGTH_SHORT).show()
                            finish()
                        } else {
                            Toast.makeText(applicationContext, "POI Creation Failed: ${response.errorBody()?.toError()?.message}", Toast.LENGTH_LONG).show()
                        }
                    }
                })
        } else {
            Toast.makeText(this, "Fill The Above Requirements", Toast.LENGTH_SHORT).show()
        }
    }
}
