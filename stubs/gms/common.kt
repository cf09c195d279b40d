/*
 * Stand-in for Google Play services (com.google.android.gms.common and .common.api), which is a
 * host on the phone and cannot run here. Only the members that MapsActivity calls.
 */
package com.google.android.gms.common

/** Why a connection failed; the stand-in never fails to connect. */
class ConnectionResult
