/*
 * One choosable language: native-script label, locale code kept in preferences, English name.
 */
package com.syroren.logisticapp.language

data class AppLangauge(val name: String, val localeValue: String, val englishName: String)
