/*
 * Drives the map screen under Robolectric: each test launches the app's launcher activity, answers
 * its location permission request by hand and feeds fixes through the shadow LocationManager. The
 * map is read back through getMapAsync after idling the main looper, and the tests then check the
 * marker, camera, form state, toasts and the intents the screen starts.
 */
package com.syroren.logisticapp

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapsActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshApp()

    /** Launches the app and answers the permission prompt as the phone's dialog would. */
    private fun launch(allow: Boolean = true): MapsActivity {
        val activity = launchApp() as MapsActivity
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(activity).nextStartedActivity // the permission dialog
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        if (allow) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Robolectric answers no prompt, so the result is delivered by hand with the request's own
        // code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        return activity
    }

    private fun mapOf(activity: MapsActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // The callback is posted, so map stays null until the looper idles.
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    @Test
    fun fixMovesTruckAndCamera() {
        val activity = launch()
        val map = mapOf(activity)
        gpsFix(28.61, 77.2, 7.5f)
        // Two fixes: the marker must follow the second instead of adding another, hence single().
        gpsFix(28.62, 77.21, 7.5f)
        val marker = map.markers.single()
        assertEquals(LatLng(28.62, 77.21), marker.options.position)
        assertEquals(R.drawable.truck1, marker.options.icon!!.resourceId)
        assertEquals(LatLng(28.62, 77.21), map.cameraPosition.target)
        // A fix must leave zoom 16, while the my-location button below must use 15.
        assertEquals(16f, map.cameraPosition.zoom)
        // Accuracy 7.5f is shown with two decimals, 7.50.
        assertEquals("Accuracy: 7.50 m", activity.text(R.id.accuracy_view))
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.button_next).visibility)
        assertEquals("Next", activity.text(R.id.button_next))

        // The camera is moved away first so that only the button press can bring it back to the
        // last fix.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(LatLng(0.0, 0.0)))
        activity.findViewById<View>(R.id.my_location_button).performClick()
        assertEquals(LatLng(28.62, 77.21), map.cameraPosition.target)
        assertEquals(15f, map.cameraPosition.zoom)
    }

    @Test
    fun refusedPermissionToasts() {
        launch(allow = false)
        assertEquals("Location Permission Required", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gpsOffOpensSettingsAndToastsWhenNotTurnedOn() {
        // GPS is off before launch, so the activity must ask for location settings with a result.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = launch()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // A cancelled result means GPS stays off; the later fix must then draw no marker.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Turn On Location", ShadowToast.getTextOfLatestToast())
        gpsFix(28.61, 77.2, 5f)
        assertTrue(mapOf(activity).markers.isEmpty())
    }

    @Test
    fun formNeedsOneBoxAndOpensSubmitWithTheAnswers() {
        val activity = launch()
        val map = mapOf(activity)
        gpsFix(28.61, 77.2, 7.5f)
        val next = activity.findViewById<Button>(R.id.button_next)
        next.performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.form_wrapper).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.spinner).visibility)
        // Map gestures are off while the form is open.
        assertFalse(map.uiSettings.gesturesEnabled)
        assertEquals("Submit", next.text.toString())
        // While the form is open a new fix must not move the marker from where it stood when Next
        // was pressed.
        gpsFix(10.0, 10.0, 1f)
        assertEquals(LatLng(28.61, 77.2), map.markers.single().options.position)

        val traffic = activity.findViewById<View>(R.id.traffic_box)
        traffic.performClick()
        // The second click unchecks the box again, so no answer is set and Submit must be refused.
        traffic.performClick()
        assertFalse(traffic.findViewWithTag<CheckBox>("check").isChecked)
        next.performClick()
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        traffic.performClick()
        activity.findViewById<View>(R.id.accident_box).performClick()
        next.performClick()
        val info = FormUtil.getInfoFromIntent(shadowOf(activity).nextStartedActivity)
        // Expected values in MapInfo's order: long 77.2, lat 28.61, bribe false, traffic true,
        // road false, accident true, accuracy 7.5.
        assertEquals(MapInfo(77.2, 28.61, false, true, false, true, 7.5f), info)
        // After sending, the map screen finishes itself.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoOpensInfo() {
        val activity = launchApp()
        activity.findViewById<View>(R.id.home_logo).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, intent.component!!.className)
        val info = Robolectric.buildActivity(InfoActivity::class.java, intent).setup().get()
        // InfoActivity's content must have the checked TextView as its first child.
        val shown = info.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertTrue(shown.text.startsWith("Report trouble on the road"))
    }
}
