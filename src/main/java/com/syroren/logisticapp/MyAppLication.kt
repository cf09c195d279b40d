/*
 * Applies the saved app language when the process starts and again on every configuration change.
 * It also uploads pending forms in the background. onCreate creates the LocaleUtility before
 * applying the language. It then registers one lifecycle handler whose delegate asks
 * BatchUploadWorker to run immediately whenever the app leaves the foreground.
 */
package com.syroren.logisticapp

import android.app.Application
import android.content.res.Configuration
import android.util.Log
import com.syroren.logisticapp.language.LocaleUtility
import com.syroren.logisticapp.work.BatchUploadWorker

class MyAppLication : Application() {
    lateinit var localeUtility: LocaleUtility
    override fun onCreate() {
        super.onCreate()
        localeUtility = LocaleUtility(this)
        localeUtility.setAppLanguage(this)
        registerApplicationStateListener(this)

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The parameter is nullable, so the locale is reapplied only when a configuration is
        // actually delivered.
        if (newConfig != null) {
            LocaleUtility.updateConfig(this, newConfig)
        }
    }

    // Starts the pending form upload whenever the app goes to the background
    private fun registerApplicationStateListener(application: Application) {
        AppLifecycleHandler(object : LifecycleDelegate {
            override fun onAppBackgrounded() {
                Log.d("LifeCycle", "App in background")
                BatchUploadWorker.startNow()

            }

            override fun onAppForegrounded() {
                Log.d("LifeCycle", "App in foreground")

            }
        }).run {
            // One handler instance is registered for both activity and component callbacks, so it
            // receives both kinds of event.
            application.registerActivityLifecycleCallbacks(this)
            application.registerComponentCallbacks(this)
        }
    }
}
