/*
 * Shows a map that follows the device's position with fused location updates and keeps a single
 * truck marker on the latest fix. When the user presses the next button, collection stops and a
 * form of four checkboxes appears; its submission goes to FormUtil together with the last
 * location. Control runs onCreate → getMapAsync → onMapReady → permission check →
 * connectLocationServices → onConnected → checkLocationSettings → startLocationUpdates → location
 * callback → updateViewWithLocation. onResume re-enters this chain and onPause stops the updates.
 * The methods share lastLocation, lastContext (the source of every label) and
 * isCollectingLocation.
 */
package com.syroren.logisticapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatSpinner
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.syroren.logisticapp.language.LocaleUtility
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import io.reactivex.disposables.Disposable

class MapsActivity : FragmentActivity(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady, so every use of it assumes the map has already been delivered.
     */
    private lateinit var mMap: GoogleMap

    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Starts true and is set false when the form is shown; startLocationUpdates checks it, so
     * later settings or resume callbacks do not restart tracking once the form is open.
     */
    private var isCollectingLocation = true
    /**
     * Holds the latest fix from the callback and stays null until the first result. While it is
     * null, pressing submit does nothing and setString leaves the accuracy text untouched.
     */
    private var lastLocation: Location? = null
    /**
     * Every displayed string is read from this context. onCreate sets it to the activity itself,
     * and it is replaced by the context that localeUtility.setLanguage returns when a language is
     * picked.
     */
    private lateinit var lastContext: Context

    /**
     * Stays null until connectLocationServices builds it, so onResume and onDestroy skip it before
     * permission has been granted.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    private lateinit var localeUtility: LocaleUtility

    private var submitDisposable: Disposable? = null
    /**
     * The one marker on the map; it is removed before each new one is added, so at most one truck
     * is drawn.
     */
    private var lastMarker: Marker? = null

    /**
     * Runs at construction, before onCreate and before any layout is inflated.
     */
    init {
        LocaleUtility.updateConfig(this)
    }

    /**
     * The callback only stores a non-null lastLocation and then redraws. The request asks for high
     * accuracy every 10 s (10 * 1000 = 10000 ms) and accepts fixes no faster than every 5000 ms.
     * checkLocationSettings reuses the same request, so the settings check matches what is later
     * requested.
     */
    private fun setUtils() {
        localeUtility = LocaleUtility(this)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult?.lastLocation?.let {
                    lastLocation = it
                    updateViewWithLocation()
                    Log.d("SurbeyApp", "New Update ")
                }
            }
        }
        locationRequest = LocationRequest().apply {
            interval = 10 * 1000L
            fastestInterval = 5 * 1000L
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Acts only once the client exists, so the first resume, which comes before the map is ready,
     * does nothing. When connected, it re-checks permission and then settings, which leads back to
     * startLocationUpdates and resumes updates stopped in onPause. When the client is neither
     * connected nor connecting, connect() lets onConnected run the settings check.
     */
    override fun onResume() {
        super.onResume()
        mGoogleApiClient?.let {
            if (it.isConnected) {
                if (!hasLocationPermission()) {
                    requestLocationPermission()
                } else {
                    checkLocationSettings()
                }
            } else if (!it.isConnecting) {
                it.connect()
            }
        }
    }

    override fun onPause() {
        stopLocationUpdates()
        super.onPause()
    }

    override fun onDestroy() {
        submitDisposable?.dispose()
        mGoogleApiClient?.disconnect()
        super.onDestroy()
    }

    /**
     * Reads the live visibility on every call; this decides which of the two modes the screen and
     * the next button are in.
     */
    private fun isFormVisible(): Boolean {
        val formWrapper = findViewById<RelativeLayout>(R.id.form_wrapper)
        return formWrapper.visibility == View.VISIBLE
    }

    /**
     * The spinner lists names in getAllLanguage order, so a spinner position equals an index into
     * allLangs. onItemSelected relies on that. The current language is preselected by matching its
     * name.
     */
    private fun setAdapter() {
        val allLangs = localeUtility.languageUtility.getAllLanguage()
        val adapter = ArrayAdapter(this, R.layout.spinner_text, allLangs.map { it.name })
        findViewById<AppCompatSpinner>(R.id.spinner).adapter = adapter

        val currentLang = localeUtility.languageUtility.getCurrentLanguage()
        currentLang?.let {
            findViewById<AppCompatSpinner>(R.id.spinner)
                    .setSelection(adapter.getPosition(it.name))
        }

        findViewById<AppCompatSpinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // getOrNull ignores positions outside the list. The context returned by
                // setLanguage becomes lastContext, and setString then relabels everything in the
                // new language.
                allLangs.getOrNull(position)?.let {
                    lastContext = localeUtility.setLanguage(it)
                    setString()
                }
            }

        }
    }

    /**
     * The visibility captured here only decides whether the spinner is shown. The click handler
     * re-checks visibility at click time, so the same button first opens the form and then submits
     * it.
     */
    private fun setViews() {
        val isFormVisible = isFormVisible()
        setString()
        findViewById<Button>(R.id.button_next).setOnClickListener {
            if (isFormVisible()) {
                // Submission needs a fix; with no location yet the click is ignored.
                lastLocation?.let { location ->
                    val isTraffic = findViewById<LinearLayout>(R.id.traffic_box)
                            .findViewWithTag<CheckBox>("check").isChecked
                    val isRoad = findViewById<LinearLayout>(R.id.road_box)
                            .findViewWithTag<CheckBox>("check").isChecked
                    val isBribe = findViewById<LinearLayout>(R.id.bribe_box)
                            .findViewWithTag<CheckBox>("check").isChecked
                    val isAccident = findViewById<LinearLayout>(R.id.accident_box)
                            .findViewWithTag<CheckBox>("check").isChecked

                    // At least one box must be ticked, otherwise a toast in the current language
                    // asks for a selection.
                    if (!isTraffic && !isRoad && !isBribe && !isAccident) {
                        toast(lastContext.getString(R.string.select_one), this)
                    } else {
                        // Sends the four flags with the last location and then closes the activity
                        // with finish.
                        FormUtil.collectAndSend(
                                this,
                                isTraffic, isRoad, isBribe,
                                isAccident
                                , location)
                        finish()
                    }
                }
            } else {
                // Collection stops first so no further callback moves the marker or camera, and
                // gestures are disabled to freeze the map. setViews runs again so the button reads
                // submit and the spinner is hidden, because the captured visibility is now true.
                isCollectingLocation = false
                stopLocationUpdates()
                mMap.uiSettings.setAllGesturesEnabled(false)
                findViewById<RelativeLayout>(R.id.form_wrapper).visibility = View.VISIBLE
                setViews()
            }
        }

        findViewById<ImageView>(R.id.home_logo).setOnClickListener {
            startActivity(Intent(it.context, InfoActivity::class.java))
        }

        findViewById<AppCompatSpinner>(R.id.spinner).visibility =
                if (isFormVisible) View.GONE else View.VISIBLE

        // Attaching a click listener makes the wrapper clickable, so taps on the form are consumed
        // instead of reaching the map beneath it.
        findViewById<RelativeLayout>(R.id.form_wrapper).setOnClickListener {
        }
    }

    /**
     * Called on start, after each fix and after a language change, so every label comes from
     * lastContext. The accuracy string's literal "%d" is replaced with the fix's accuracy passed
     * through mformat with argument 2.
     */
    private fun setString() {
        val isFormVisible = isFormVisible()
        findViewById<Button>(R.id.button_next)
                .text = lastContext.getString(
                if (isFormVisible) R.string.button_submit else R.string.proceed_text)

        lastLocation?.let {
            findViewById<TextView>(R.id.accuracy_view).text =
                    lastContext.getString(R.string.accuracy_text).replace("%d", it.accuracy.mformat(2))
        }

        findViewById<TextView>(R.id.traffic_text).text = lastContext.getString(R.string.tr_text)
        findViewById<TextView>(R.id.road_text).text = lastContext.getString(R.string.rd_text)
        findViewById<TextView>(R.id.bribe_text).text = lastContext.getString(R.string.br_text)
        findViewById<TextView>(R.id.accident_text).text = lastContext.getString(R.string.ac_text)
    }

    /**
     * One listener serves all four rows. A tap anywhere on a row toggles the CheckBox tagged
     * "check" inside it, but only when the row's tag is a String found in FormUtil.alltags.
     */
    private fun setListener() {
        val tags = FormUtil.alltags
        val listener = View.OnClickListener {
            val tag = it.tag
            if (tag is String && tags.contains(tag)) {
                it.findViewWithTag<CheckBox>("check").apply {
                    isChecked = !isChecked
                }

            }
        }
        findViewById<LinearLayout>(R.id.traffic_box).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.road_box).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.bribe_box).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.accident_box).setOnClickListener(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lastContext = this

        setContentView(R.layout.activity_maps)
        // setUtils must run first, because setAdapter needs localeUtility and the location callback
        // must exist before any updates start.
        setUtils()
        setViews()
        setListener()
        setAdapter()

        // The map arrives later through onMapReady; until then mMap is unset.
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * Jumps to the fix instantly and then animates the zoom to level 16.
     */
    private fun moveCamera(location: Location) {
        mMap.moveCamera(
                CameraUpdateFactory.newLatLng(LatLng(location.latitude,
                        location.longitude)))
        mMap.animateCamera(CameraUpdateFactory.zoomTo(16.0f))
    }

    /**
     * Runs for every fix. It replaces the marker, recenters the camera, re-shows the next button
     * that a failed settings check may have hidden, and then setString refreshes the accuracy
     * text.
     */
    private fun updateViewWithLocation() {
        val moveToLatLong: (latLong: LatLng) -> Unit = { latLong: LatLng ->
            lastMarker?.remove()
            lastMarker = mMap.addMarker(MarkerOptions()
                    .position(latLong)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.truck1))
                    .flat(true)
                    .zIndex(1.0f))
        }

        lastLocation?.let {
            moveToLatLong(LatLng(it.latitude, it.longitude))
            moveCamera(it)
            findViewById<Button>(R.id.button_next).visibility = View.VISIBLE
        }
        setString()
    }

    /**
     * Without permission it asks for it, and the chain continues in onRequestPermissionsResult
     * once it is granted.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        if (!hasLocationPermission())
            requestLocationPermission()
        else connectLocationServices()
    }

    /**
     * Builds a client with the LocationServices API and connects it; onConnected moves on to the
     * settings check.
     */
    private fun connectLocationServices() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(connectionHint: Bundle?) {
                        Log.d("SurbeyApp", "Connected ")
                        checkLocationSettings()
                    }

                    override fun onConnectionSuspended(cause: Int) {

                    }
                })
                .addOnConnectionFailedListener {
                }
                .addApi(LocationServices.API)
                .build()
        mGoogleApiClient?.connect()
    }

    /**
     * Checks whether device settings can satisfy locationRequest. On success it starts updates. On
     * failure it hides the next button and, if the problem is resolvable, shows the system dialog,
     * whose answer returns to onActivityResult under REQUEST_CHECK_SETTINGS.
     */
    private fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            startLocationUpdates()
        }
        task.addOnFailureListener { exception ->
            findViewById<Button>(R.id.button_next).visibility = View.GONE
            if (exception is ResolvableApiException) {
                try {
                    exception.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    /**
     * The lint warning is suppressed because permission is checked at the top of the method.
     * Updates start only while collecting. The my-location button animates to the last fix at zoom
     * 15. A null looper means callbacks are delivered on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if (hasLocationPermission() && isCollectingLocation) {
            mMap.isMyLocationEnabled = false
            mMap.setOnMyLocationClickListener { moveCamera(it) }
            findViewById<ImageView>(R.id.my_location_button).setOnClickListener {
                lastLocation?.let {
                    val moveTo = LatLng(it.latitude, it.longitude)
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            CameraPosition.Builder()
                                    .zoom(15f)
                                    .target(moveTo)
                                    .build()))
                }
            }
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
        }
    }


    /**
     * Unregisters the shared callback; onPause uses it, and so does the switch to the form.
     */
    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }


    /**
     * Only fine location counts as granted.
     */
    private fun hasLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * The answer arrives in onRequestPermissionsResult under LOCATION_REQUEST.
     */
    private fun requestLocationPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST)
    }

    /**
     * Granting continues the chain through connectLocationServices; denying only shows a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_REQUEST) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                connectLocationServices()
            else
                Toast.makeText(this, "Location Permission Required", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles the settings dialog: on RESULT_OK updates start, otherwise a toast asks the user to
     * turn location on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                startLocationUpdates()
            } else {
                Toast.makeText(this, "Turn On Location", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * These request codes are matched in onRequestPermissionsResult and onActivityResult to tell
     * the two results apart.
     */
    companion object {
        const val LOCATION_REQUEST = 21233
        const val REQUEST_CHECK_SETTINGS = 7923
    }
}
