/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model: plain values for the
 * stand-in map.
 */
package com.google.android.gms.maps.model

/**
 * Coordinates are stored as given, whereas the real LatLng clamps latitude to -90..90 and wraps
 * longitude into -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)

/** An icon drawn from one of the app's drawable resources. */
class BitmapDescriptor internal constructor(val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

data class CameraPosition(val target: LatLng, val zoom: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f

        fun target(target: LatLng) = apply { this.target = target }

        fun zoom(zoom: Float) = apply { this.zoom = zoom }

        fun build() = CameraPosition(target, zoom)
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set
    var isFlat = false
        private set
    var zIndex = 0f
        private set

    fun position(position: LatLng) = apply { this.position = position }

    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }

    fun flat(flat: Boolean) = apply { isFlat = flat }

    fun zIndex(zIndex: Float) = apply { this.zIndex = zIndex }
}

class Marker(val options: MarkerOptions, private val onRemove: (Marker) -> Unit) {
    fun remove() = onRemove(this)
}
