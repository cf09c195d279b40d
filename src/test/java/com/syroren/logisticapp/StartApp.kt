package com.syroren.logisticapp

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app with Robolectric as the phone (see README): MyAppLication, then the launcher
 * activity; the location prompt is allowed, the fix given by -Dlat= -Dlng= [-Dacc=] goes through
 * LocationManager, and the texts that the screen shows are printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launchApp()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).lastRequestedPermission?.let {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*it.requestedPermissions)
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
        }
        System.getProperty("lat")?.let {
            gpsFix(it.toDouble(), System.getProperty("lng").toDouble(), System.getProperty("acc", "5").toFloat())
        }
        println("${activity.javaClass.simpleName} shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
