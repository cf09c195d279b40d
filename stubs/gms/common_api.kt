/*
 * Stand-in for Google Play services' com.google.android.gms.common.api: GoogleApiClient connects
 * at once, and a settings failure opens the platform's location-source settings for a result.
 */
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.google.android.gms.common.ConnectionResult

/** An API that a GoogleApiClient can be built with. */
class Api

class GoogleApiClient private constructor(private val callbacks: List<ConnectionCallbacks>) {
    var isConnected = false
        private set
    /** Connecting ends at once, so the client is never caught midway. */
    val isConnecting = false

    fun connect() {
        isConnected = true
        callbacks.forEach { it.onConnected(null) }
    }

    fun disconnect() {
        isConnected = false
    }

    interface ConnectionCallbacks {
        fun onConnected(connectionHint: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    fun interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(context: Context) {
        private val callbacks = mutableListOf<ConnectionCallbacks>()

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks) = apply { this.callbacks.add(callbacks) }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this

        fun addApi(api: Api) = this

        fun build() = GoogleApiClient(callbacks)
    }
}

/** A failure that the user can resolve on the settings screen that it opens. */
class ResolvableApiException(message: String) : Exception(message) {
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
    }
}
