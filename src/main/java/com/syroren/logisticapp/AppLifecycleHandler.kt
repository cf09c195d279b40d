/*
 * Turns activity and memory callbacks into two events for a LifecycleDelegate, linked by one flag:
 * the first resume after the flag is cleared reports foregrounding, and each trim at
 * TRIM_MEMORY_UI_HIDDEN clears it and reports backgrounding. The handler must be registered for
 * both callback interfaces, or the flag is never cleared.
 */
package com.syroren.logisticapp

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle

/**
 * Tells the delegate when the app's UI is hidden (onTrimMemory with TRIM_MEMORY_UI_HIDDEN) and
 * when an activity resumes after that.
 */
class AppLifecycleHandler(private val lifecycleDelegate: LifecycleDelegate) :
    Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Starts false, so the first resume after construction reports foregrounding; later resumes
     * report nothing until onTrimMemory clears it.
     */
    private var appInForeground = false

    override fun onActivityResumed(activity: Activity) {
        if (!appInForeground) {
            appInForeground = true
            lifecycleDelegate.onAppForegrounded()
        }
    }

    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false
            lifecycleDelegate.onAppBackgrounded()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onLowMemory() {}
}
