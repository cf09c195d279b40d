/*
 * Keeps the chosen language as a locale code in shared preferences and maps it back to one of
 * eight fixed AppLangauge entries; it also reads the device ANDROID_ID.
 */
package com.syroren.logisticapp.language

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import com.syroren.logisticapp.GlobalUtil

class LanguageUtility(context: Context) {

    companion object {
        /**
         * This string is the stored preference key; changing it makes earlier saved choices
         * unreadable, so getCurrentLanguage falls back to English.
         */
        private const val SelectedLanguage = "SeleddtcLang"
    }

    private val prefs : SharedPreferences
        by lazy {
            GlobalUtil.getSharedPref(context)
        }

    private val allLanguages = arrayListOf (
        AppLangauge("English", "en", "English"),
        AppLangauge("বাংলা", "bn", "Bengali"),
        AppLangauge("हिंदी", "hi", "Hindi"),
        AppLangauge("ਪੰਜਾਬੀ", "pa", "Punjabi"),
        AppLangauge("ગુજરાતી", "gu", "Gujarati"),
        AppLangauge("മലയാളം", "ml", "Malayalam"),
        AppLangauge("తెలుగు", "te", "Telugu"),
        AppLangauge("मराठी", "mr", "Marathi")
    )

    fun getAllLanguage() : List<AppLangauge> = allLanguages

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        // Returns "unknown" when the secure setting lookup yields null.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
    }

    fun getCurrentLanguage() : AppLangauge? {
        val string = prefs.getString(SelectedLanguage, "en")
        // A stored code not in the list, e.g. "fr", gives null; nothing stored gives the English
        // entry.
        return allLanguages.firstOrNull { it.localeValue == string }
    }

    fun setCurrentLanguage(langauge:AppLangauge) {
        prefs.edit()
            .putString(SelectedLanguage, langauge.localeValue)
            .apply()
    }


}
