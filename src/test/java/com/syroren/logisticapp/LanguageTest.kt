/*
 * Checks that a language choice reaches the screens and storage: the map screen's spinner redraws
 * that screen and saves the choice through LanguageUtility, and a saved choice applies after the
 * application's onCreate runs again, to both screens and to the saved report.
 */
package com.syroren.logisticapp

import android.os.Looper
import android.support.v7.widget.AppCompatSpinner
import android.view.View
import com.syroren.logisticapp.language.AppLangauge
import com.syroren.logisticapp.language.LanguageUtility
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshApp()

    @Test
    fun pickingHindiRedrawsTheMapScreenAndIsSaved() {
        val activity = launchApp()
        val spinner = activity.findViewById<AppCompatSpinner>(R.id.spinner)
        assertEquals("English", spinner.selectedItem)
        // Position 2 is Hindi in this spinner, as the next assertion shows; idling the looper lets
        // the selection listener redraw the texts.
        spinner.setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("हिंदी", spinner.selectedItem)
        assertEquals("ट्रैफिक जाम", activity.text(R.id.traffic_text))
        assertEquals("दुर्घटना", activity.text(R.id.accident_text))
        assertEquals("आगे", activity.text(R.id.button_next))
        assertEquals("hi", LanguageUtility(app).getCurrentLanguage()!!.localeValue)
    }

    @Test
    fun savedMarathiIsUsedFromTheStart() {
        // Saved before the app starts again, as a previous session would leave it.
        LanguageUtility(app).setCurrentLanguage(AppLangauge("मराठी", "mr", "Marathi"))
        app.onCreate() // the next start of the app
        val maps = launchApp()
        assertEquals("मराठी", maps.findViewById<AppCompatSpinner>(R.id.spinner).selectedItem)
        assertEquals("पुढे", maps.text(R.id.button_next))
        assertEquals("खराब रस्ता", maps.text(R.id.road_text))

        val submit = Robolectric.buildActivity(SubmitActivity::class.java, reportIntent()).setup().get()
        waitUntil { submit.findViewById<View>(R.id.img_ty).visibility == View.VISIBLE }
        assertEquals("धन्यवाद! तुमचा अहवाल जतन केला आहे.", submit.text(R.id.thank_you_text))
        assertEquals("नकाशावर परत", submit.text(R.id.button_next))
        // The report stores the language's English name, the third AppLangauge value, not its own
        // script or code.
        assertEquals("Marathi", savedForms().single().data!!.language)
    }
}
