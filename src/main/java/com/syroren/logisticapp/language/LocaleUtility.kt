/*
 * Switches the app's language: setLanguage saves the choice through LanguageUtility, sets the JVM
 * default locale and updates resource configurations, returning a context with that locale;
 * setAppLanguage re-applies the saved choice. The companion's updateConfig methods take the locale
 * from Locale.getDefault(), so the default must be set before they run.
 */
package com.syroren.logisticapp.language

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class LocaleUtility(private val context: Context) {

    val languageUtility = LanguageUtility(context)

    fun setAppLanguage(app:Application) {
        Locale.setDefault(currentLocale)
        updateConfig(app, app.resources.configuration)
    }


    private val currentLocale: Locale
        get() {
            val lang = languageUtility.getCurrentLanguage()
            // A null choice, such as a stored code that is not listed, falls back to "en".
            val currentLanguage = lang?.localeValue ?: "en"
            return Locale(currentLanguage)
        }



    fun setLanguage(langauge:AppLangauge) : Context {
        languageUtility.setCurrentLanguage(langauge)
        val c : Context
        // API 24 and up get a new configuration context; older versions change the existing
        // resources and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            c = updateResources(context, langauge.localeValue)
        } else {
            c = updateResourcesLegacy(context, langauge.localeValue)
        }
        // Throws ClassCastException if the application context is not an Application.
        val app = context.applicationContext as Application
        updateConfig(app, app.resources.configuration)
        return c
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun updateResources(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = context.resources.configuration
        // This edits the configuration object held by the context's resources before it is copied
        // into the new context.
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }

    private fun updateResourcesLegacy(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale)
        }
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }


    companion object {
        private val appLocale: Locale
            get() = Locale.getDefault()

        fun updateConfig(app: Application, config: Configuration) {
            val configuration = Configuration(config)
            configuration.locale = appLocale
            // Works on a copy of config, so the caller's object is untouched; only the deprecated
            // locale field is set.
            app.baseContext.resources.updateConfiguration(configuration, app.baseContext.resources.displayMetrics)
        }

        fun updateConfig(activity: Activity) {
            // Below API 17 nothing happens; applyOverrideConfiguration only works before the
            // activity's resources are first used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val configuration = Configuration()
                configuration.setLocale(appLocale)
                activity.applyOverrideConfiguration(configuration)
            }
        }
    }

}
