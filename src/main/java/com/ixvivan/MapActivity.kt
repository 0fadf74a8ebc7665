/*
 * Shows a map of nearby points of interest and a list of them, and lets the user record a visit
 * when standing inside one. A passive location listener, the map-ready callback, menu items and
 * layout buttons all funnel into loadList. loadList reads the last known location, fetches today's
 * POIs, and feeds both the list adapter and updatePOIMarker. A 401 reply triggers a silent
 * re-login with stored credentials and then a retry. The map, the marker list and the provider
 * flags are shared mutable state. The map stays null until onMapReady, so the drawing paths check
 * it first.
 */
package com.ixvivan

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.orhanobut.hawk.Hawk
import com.ixvivan.rest.LoginBody
import com.ixvivan.rest.NearByPoisItem
import com.ixvivan.rest.POIListBody
import com.ixvivan.rest.PoiVisitBody
import com.ixvivan.rest.ResponseLocationTypes
import com.ixvivan.rest.ResponseMapPOIs
import com.ixvivan.rest.ResponseProvinces
import com.ixvivan.rest.ResponseUser
import com.ixvivan.rest.STApi
import com.ixvivan.rest.UserBody
import java.io.BufferedInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MapActivity : AppCompatActivity(),OnMapReadyCallback {

    private lateinit var locationManager : LocationManager
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Null until onMapReady assigns it. Camera moves and marker drawing that run earlier are
     * skipped, and onMapReady calls loadList again after setting it.
     */
    private var mMap: GoogleMap? = null

    /**
     * Markers currently drawn for the loaded POIs. They are removed and replaced as a whole on
     * each updatePOIMarker call so that reloads do not stack duplicates.
     */
    private var poiMarker : MutableList<Marker> = mutableListOf()

    /**
     * Re-read on every onResume. If isProviderEnabled throws, the flag keeps its previous value;
     * false is the starting value.
     */
    private var gps_enabled = false
    private var network_enabled = false

    /**
     * Registered in onResume and removed in onPause. Each non-null fix updates the accuracy label,
     * recentres the map at zoom 15 and calls loadList, so every delivered update also starts a POI
     * request.
     */
    private var locationListener=object:LocationListener{
        override fun onLocationChanged(mLocation: Location?) {
            if(mLocation!=null) {
                findViewById<TextView>(R.id.accuracy).text = String.format("${mLocation.accuracy} m")
                val current = LatLng(mLocation.latitude, mLocation.longitude)
                if (this@MapActivity.mMap!=null )
                    this@MapActivity.mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 15f))
                findViewById<ImageView>(R.id.location).setImageResource(R.drawable.ic_gps)

                loadList()
            }else{
                findViewById<ImageView>(R.id.location).setImageResource(R.drawable.ic_gps_no)
            }
        }

        override fun onProviderDisabled(provider: String?) {

        }

        override fun onProviderEnabled(provider: String?) {

        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

        }
    }

    /**
     * Starts the asynchronous map load and obtains the location services. It also caches location
     * types and provinces in Hawk for other screens. Both requests ignore failures, so the cached
     * keys may simply be absent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_map)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        STApi.API.getLocationTypes().enqueue(object :Callback<ResponseLocationTypes>{
            override fun onResponse(
                call: Call<ResponseLocationTypes>,
                response: Response<ResponseLocationTypes>
            ) {
                if(response.isSuccessful){
                    var res = response.body()
                    // A null body stores null under the key.
                    Hawk.put("location_types",res?.types)
                }
            }

            override fun onFailure(call: Call<ResponseLocationTypes>, t: Throwable) {

            }

        })



        STApi.API.getProvinces().enqueue(object : Callback<ResponseProvinces>{
            override fun onResponse(
                call: Call<ResponseProvinces>,
                response: Response<ResponseProvinces>
            ) {
                if(response.isSuccessful){
                    var res = response.body()
                    Hawk.put("provinces",res?.provinces)
                }
            }

            override fun onFailure(call: Call<ResponseProvinces>, t: Throwable) {
            }

        })
    }

    override fun onPause() {
        super.onPause()

        // Pairs with the registration in onResume, so no location callbacks reach the activity
        // while it is paused.
        locationManager.removeUpdates(locationListener)
    }

    override fun onResume() {
        super.onResume()

        // The passive provider only delivers fixes that other requests produce. Updates are
        // limited to at least 5000 ms and 10 m apart.
        locationManager.requestLocationUpdates(
            LocationManager.PASSIVE_PROVIDER,
            5000L,
            10f,
            locationListener
        )

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
        }
        if(gps_enabled){
            findViewById<TextView>(R.id.gps_status).text = "Enable"
            findViewById<ImageView>(R.id.gps).setImageResource(R.drawable.ic_antenna)
        }else{
            findViewById<TextView>(R.id.gps_status).text = "Disable"
            findViewById<ImageView>(R.id.gps).setImageResource(R.drawable.ic_antenna_no)
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
        }

        if(network_enabled){
            findViewById<TextView>(R.id.ant_status).text = "Enable"
            findViewById<ImageView>(R.id.antenna).setImageResource(R.drawable.ic_tower)
        }else{
            findViewById<TextView>(R.id.ant_status).text = "Disable"
            findViewById<ImageView>(R.id.antenna).setImageResource(R.drawable.ic_tower_no)
        }

        // The dialog appears only when both the GPS and network providers are off. Either one
        // alone suppresses it.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder(this@MapActivity)
                .setMessage("GPS is Not Enable")
                .setPositiveButton("Open Location settings",
                    DialogInterface.OnClickListener { _, _ ->
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    })
                .setNegativeButton("Cancel", null)
                .show()
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and returns its epoch milliseconds. A string that does
     * not match the pattern makes parse throw a ParseException.
     */
    fun toUTC(date: String): Long {
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        )
        val parsedDate = sdf.parse(date)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return parsedDate?.time!!
    }

    /**
     * Does nothing when no passive last-known location exists. In that case no spinner is shown
     * and no request is sent.
     */
    internal fun loadList(){
        val location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        if(location!=null ) {
            findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
            // Builds today's date in the English locale, then brackets the query from "00:00:00"
            // to "24:00:00". SimpleDateFormat is lenient by default, so the end value rolls over
            // to midnight at the start of the next day.
            val time = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            STApi.API.getPOIs(
                POIListBody(
                    location?.latitude.toString(),
                    location?.longitude.toString(),
                    toUTC("$time 00:00:00"),
                    toUTC("$time 24:00:00")
                )
            ).enqueue(object : Callback<ResponseMapPOIs> {
                // The spinner is hidden first for every reply. Non-401 error codes then show
                // nothing further.
                override fun onResponse(
                    call: Call<ResponseMapPOIs>,
                    response: Response<ResponseMapPOIs>
                ) {
                    findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE
                    if (response.isSuccessful) {
                        // The adapter and the map markers are built from the same nearByPois list.
                        // The !! throws if a successful body lacks that list.
                        findViewById<ListView>(R.id.list_of_dashboard).adapter =
                            MyAdaptor(
                                this@MapActivity,
                                response.body()?.nearByPois!!
                            )

                        updatePOIMarker(response.body()?.nearByPois!!)
                    } else if (response.code() == 401) {
                        Toast.makeText(
                            this@MapActivity,
                            "Updating your session.",
                            Toast.LENGTH_LONG
                        ).show()
                        // Re-login is possible only if a user name was saved earlier. Without one,
                        // the session is dropped and the sign-in screen opens.
                        if (Hawk.contains("user_name")) {
                            STApi.API.login(
                                LoginBody(
                                    Hawk.get("user_name"), Hawk.get("password")
                                )
                            ).enqueue(object : Callback<ResponseUser> {
                                override fun onFailure(call: Call<ResponseUser>, t: Throwable) {
                                    Toast.makeText(applicationContext, "Login Failed", Toast.LENGTH_SHORT).show()
                                }

                                override fun onResponse(
                                    call: Call<ResponseUser>,
                                    response: Response<ResponseUser>
                                ) {
                                    if (response.isSuccessful) {
                                        // Stores the fresh user object and then calls loadList
                                        // again, so the original POI request is repeated with the
                                        // new session.
                                        Hawk.put("user", response.body())
                                        loadList()
                                    } else {
                                        goToLogin()
                                    }
                                }

                            })
                        } else {
                            goToLogin()
                        }


                    }
                }

                override fun onFailure(call: Call<ResponseMapPOIs>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.loading).visibility = View.INVISIBLE
                    Toast.makeText(this@MapActivity, t.message, Toast.LENGTH_LONG).show()
                }

            })

        }
    }

    /**
     * Removes only the stored "user", leaving any saved user name and password in place. The flags
     * start the sign-in screen in a new, cleared task, so back navigation cannot return here.
     */
    fun goToLogin(){
        Hawk.delete("user")
        var intent = Intent(this@MapActivity, SigninActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Has no effect until the map is ready. Each marker position parses the POI's latitude and
     * longitude strings, and a missing or non-numeric value throws.
     */
    internal fun updatePOIMarker(pois : List<NearByPoisItem>){
        if(mMap!=null) {
            for (m in poiMarker){
                m.remove()
            }
            poiMarker.clear()
            for (poi in pois) {
                    poiMarker.add(mMap!!.addMarker(
                        MarkerOptions()
                            .title(poi.poi?.geofencingName)
                            .position(LatLng(poi.poi?.latitude!!.toDouble(),poi.poi?.longitude!!.toDouble()))
                    ) )

            }
        }
    }

    /**
     * The map is stored before loadList runs, so the markers from that load can be drawn. Enabling
     * the my-location layer requires location permission to have been granted already.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.setMyLocationEnabled(true)
        loadList()

        val location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)

        // Without a last known fix, the location icon and the accuracy label show the disabled
        // state. The camera is left at its default position.
        if(location==null ) {
            findViewById<ImageView>(R.id.location).setImageResource(R.drawable.ic_gps_no)
            findViewById<TextView>(R.id.accuracy).text = "Disable"
            return
        };

        val current = LatLng(location.latitude, location.longitude)
        findViewById<TextView>(R.id.accuracy).text = String.format("${location.accuracy} m")
        mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 15f))
    }

    /**
     * The admin report item starts hidden. It is shown only when the stored user has "1" somewhere
     * in its supervisor, manager or senior-manager string.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.map_menu, menu)

        menu.findItem(R.id.admin_report_menu).isVisible=false
        val user = Hawk.get<ResponseUser>("user")?.user
        if(user != null && (user.isSupervisor.contains("1") || user.isManager.contains("1") || user.isSeniorManager.contains("1"))){
            menu.findItem(R.id.admin_report_menu).isVisible=true
        }

        return true
    }

    /**
     * Each id is checked independently, and every path falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        if(id==R.id.about_menu){
            startActivity(Intent(this,AboutActivity::class.java))
        }
        if(id==R.id.sign_out_menu){
            // Navigation to sign-in happens only when Hawk reports that wiping all stored data
            // succeeded.
            if(Hawk.deleteAll()){
                startActivity(Intent(this,SigninActivity::class.java))
            }
        }

        if(id==R.id.report_menu){
            startActivity(Intent(this,ReportActivity::class.java))
        }
        if(id==R.id.admin_report_menu){
            startActivity(Intent(this,AdminActivity::class.java))
        }
        if(id==R.id.sync_menu){
            loadList()
        }
        if(id==R.id.add_poi_menu){
            addPOI(null)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The View parameter is unused. It lets the method serve as a layout click handler while the
     * menu passes null.
     */
    fun addPOI(v:View?){
        startActivity(Intent(this,POIActivity::class.java))
    }

    /**
     * Compares the straight-line distance in metres between the POI centre and the last known fix
     * against the POI radius. For example, a distance of 120 m with a radius of 100 returns false
     * and shows "Out Of Range". A distance of 80 m returns true.
     */
    fun inCircle(item : NearByPoisItem): Boolean {
        val location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        if(location==null){
            Toast.makeText(this.baseContext, "Location is not available", Toast.LENGTH_LONG).show()
            return false
        }
        val results =  FloatArray(3)
            Location.distanceBetween(
                item.poi?.latitude!!.toDouble(),item.poi!!.longitude!!.toDouble(),
                location.latitude, location.longitude,
                results
            )
        // distanceBetween writes the distance into the first slot. The other two slots hold
        // bearings, which are not used here.
        val dis = results.get(0)

        if(dis>item.poi!!.radius!!){
            Toast.makeText(this.baseContext, "Out Of Range", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }


    /**
     * An inner class, so its rows can reach inCircle, locationManager and loadList of the
     * enclosing activity.
     */
    inner class MyAdaptor(context : Context,private val list : List<NearByPoisItem>):BaseAdapter(){
        private val context : Context
        init {
            this.context = context
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): NearByPoisItem {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()

        }

        /**
         * Reuses recycled rows through a ViewHolder kept in the view's tag. A row is inflated only
         * when convertView is null.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            var viewHolder : ViewHolder
            if(view==null){
                view = LayoutInflater.from(context).inflate(R.layout.activity_listitems,parent,false)
                viewHolder = ViewHolder(view)
                view.tag =viewHolder
            }
            viewHolder = view!!.tag as ViewHolder

            var item = getItem(position)

            // Reset on every bind because a recycled row keeps the tick visibility from whatever
            // item it showed before.
            viewHolder.tickImage.visibility = View.INVISIBLE
            viewHolder.title.text = item.poi?.geofencingName
            // Formats as visits this month over the monthly target, for example "MTD : 3/10".
            viewHolder.mtd.text = "MTD : "+item.poiVisitedOfCurrentMonth+"/"+item.assignTargetVisitsPerMonth
            viewHolder.preference.text = item.locationType?.name
            viewHolder.distance.text = "${item.poi?.radius} m"
            if(item.isVisitedCurrentDay == 1){
                viewHolder.tickImage.visibility = View.VISIBLE
            }

            // The listener is replaced on each bind, so a click always refers to the row's current
            // position.
            view.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {

                    // Only a value of exactly 0 allows a visit. Any other value shows the "already
                    // visited" message.
                    if(item.isVisitedCurrentDay ==0){
                        visitPOI(getItem(position))
                    }else{
                        Toast.makeText(context,"You already Visited POI You can try again after 24hr",Toast.LENGTH_LONG).show()
                    }
                }
            })
            return view
        }

        inner class ViewHolder (view: View){
            val title: TextView = view.findViewById<TextView>(R.id.title_text_view)
            val distance: TextView = view.findViewById<TextView>(R.id.distance)
            val preference: TextView = view.findViewById<TextView>(R.id.preference)
            val mtd: TextView = view.findViewById<TextView>(R.id.mtd_text_view)
            val tickImage: ImageView = view.findViewById<ImageView>(R.id.tick)
        }



        /**
         * Checks range first, then asks for confirmation. inCircle already shows its own toast, so
         * an out-of-range tap shows two messages.
         */
        internal fun visitPOI(item : NearByPoisItem){
            if(!inCircle(item)){
                Toast.makeText(context,"POI is out of range",Toast.LENGTH_LONG).show()
                return
            }
            AlertDialog.Builder(context)
                .setMessage("Are you sure you want to VISIT POI")
                .setPositiveButton("Visit",
                    DialogInterface.OnClickListener { _, _ ->
                        val location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                        if(location==null ) return@OnClickListener;
                        var body = PoiVisitBody()
                        body.poi_id= item.poi?.id.toString()
                        body.latitude=location.latitude.toString()
                        body.longitude=location.longitude.toString()
                        body.accuracy=location.accuracy.toString()
                        STApi.API.poiVisit(body).enqueue(object :Callback<UserBody>{
                            override fun onResponse(
                                call: Call<UserBody>,
                                response: Response<UserBody>
                            ) {
                                if(response.isSuccessful){
                                    Toast.makeText(context,"Visited Successfully",Toast.LENGTH_LONG).show()
                                    // Reloading refreshes the tick and the monthly counts from the
                                    // server after a successful visit.
                                    this@MapActivity.loadList()
                                }

                            }

                            override fun onFailure(call: Call<UserBody>, t: Throwable) {
                              Log.e("Message",t.toString())
                              Toast.makeText(context,t.message,Toast.LENGTH_LONG).show()
                            }

                        })
                    })
                .setNegativeButton("Cancel", null)
                .show()

        }
    }



    /**
     * The button stays disabled until one of the outcomes below re-enables it. OkHttp runs these
     * callbacks off the main thread, so every view change goes through runOnUiThread.
     */
    fun downloadingSpeed(v:View){
        v.isEnabled=false
        val client = OkHttpClient().newBuilder()
            .build()

        val request = Request.Builder()
            .url("http://speedtest.ftp.otenet.gr/files/test1Mb.db")
            .build()

        client.newCall(request).enqueue(object: okhttp3.Callback{
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                runOnUiThread {
                    findViewById<TextView>(R.id.dow_status).text = e.localizedMessage
                    v.isEnabled=true
                }
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                var speed = ""
                try {
                    // Timing starts once the response headers have arrived, so only the body
                    // transfer is measured.
                    var startTime = System.currentTimeMillis()
                    val body: ResponseBody? = response.body()
                    val inputStream = body?.byteStream()
                    val bufferedStream = BufferedInputStream(inputStream)
                    var byteArray : ByteArray = ByteArray(1024)

                    var l : Long = 0L
                    var i  = 0
                    // Reads 1024-byte chunks until read returns -1, summing the byte count into l.
                    while (i!=-1){
                        i = bufferedStream.read(byteArray)
                        if(i!=-1) l=l+i
                    }
                    var endTime = System.currentTimeMillis();

                    // Worked example: 1,048,576 bytes read in 2.0 s gives value 1024. Then 1024 /
                    // 2 × 8 = 4096, which rounds to 4096.00. That exceeds 1000, so the label shows
                    // "4.00 Mb/s".
                    val seconds = (endTime - startTime) / 1000.0
                    val value = l / 1024.0

                    val bitsPerSecond = value / seconds * 8.0

                    // Rounds the rate to two decimal places before the unit threshold is applied.
                    val bandWidthInKbps = Math.round(bitsPerSecond * 100.0)/100.0

                    if(bandWidthInKbps>1000.0){
                        speed ="${String.format(Locale.ENGLISH,"%.2f",bandWidthInKbps/1024)} Mb/s"
                    }else{
                        speed ="${String.format(Locale.ENGLISH,"%.2f",bandWidthInKbps)} Kb/s"
                    }

                    inputStream?.close()
                    bufferedStream.close()
                    runOnUiThread {
                        findViewById<TextView>(R.id.dow_status).text =speed
                        v.isEnabled=true
                    }
                    // On success, the finally block still closes the response before returning.
                    // Any exception skips this return and falls through to the "Reset" label.
                    return
                }catch (e : java.lang.Exception){

                }finally {
                    response.close()
                }
                runOnUiThread {
                    findViewById<TextView>(R.id.dow_status).text ="Reset"
                    v.isEnabled=true
                }
            }

        })
    }

    /**
     * Layout click entry point that starts the speed test.
     */
    fun checkDownload(v:View){
        downloadingSpeed(v)
    }

    /**
     * Returns silently without a last known fix. Otherwise it recentres the map, animates the zoom
     * to 15 and turns on the zoom controls.
     */
    fun checkLocation(view: android.view.View) {
        val location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
        if(location==null ) return;

        if(mMap!=null){
            val current = LatLng(location.latitude, location.longitude)
            if(mMap!=null)mMap?.moveCamera(CameraUpdateFactory.newLatLng(current))
            if(mMap!=null)mMap?.animateCamera(CameraUpdateFactory.zoomTo(15f))
            if(mMap!=null){
                val uiSettings = mMap!!.getUiSettings()
                uiSettings?.isZoomControlsEnabled = true
            }
        }
    }
    /**
     * Same behaviour as checkGps: it starts a POI reload and shows a sync toast.
     */
    fun checkAntenna(view: android.view.View) {
        loadList()
        Toast.makeText(this,"Sync...",Toast.LENGTH_LONG).show()
    }

    fun checkGps(view: android.view.View) {
        loadList()
        Toast.makeText(this,"Sync...",Toast.LENGTH_LONG).show()
    }
}
