/*
 * Stand-in for Google Play services' com.google.android.gms.maps: a map fragment with a blank view
 * and a GoogleMap that keeps its settings, markers and camera, and draws nothing.
 */
package com.google.android.gms.maps

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** Turns the camera's position into the next one. */
class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLng(latLng: LatLng) = CameraUpdate { CameraPosition(latLng, it.zoom) }

    fun zoomTo(zoom: Float) = CameraUpdate { CameraPosition(it.target, zoom) }

    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }
}

class UiSettings {
    var gesturesEnabled = true
        private set

    fun setAllGesturesEnabled(enabled: Boolean) {
        gesturesEnabled = enabled
    }
}

class GoogleMap {
    var mapType = MAP_TYPE_NORMAL
    var isMyLocationEnabled = false
    val uiSettings = UiSettings()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    /** The markers now on the map, for a reader of the stand-in's state. */
    val markers = mutableListOf<Marker>()
    private var myLocationClickListener: OnMyLocationClickListener? = null

    fun addMarker(options: MarkerOptions) = Marker(options) { markers.remove(it) }.also { markers.add(it) }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
    }

    /** The animation ends at once. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setOnMyLocationClickListener(listener: OnMyLocationClickListener?) {
        myLocationClickListener = listener
    }

    fun interface OnMyLocationClickListener {
        fun onMyLocationClick(location: Location)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        View(inflater.context)

    /** Hands the map to the callback from the main thread's queue, as a ready map would. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
