/*
 * Tests SubmitActivity from the intent the map screen sends: the report is saved off the main
 * thread, the thank-you view appears, periodic upload work is queued, and Next returns to the map.
 * A missing MapInfo closes the screen, and a failed save shows its error with a Retry that saves
 * again.
 */
package com.syroren.logisticapp

import android.content.Intent
import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubmitActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshApp()

    @Test
    fun savesTheReportThenThanks() {
        val activity = Robolectric.buildActivity(SubmitActivity::class.java, reportIntent()).setup().get()
        waitUntil { activity.findViewById<View>(R.id.img_ty).visibility == View.VISIBLE }
        val form = savedForms().single().data!!
        // The strings trace reportIntent: longitude 77.2 first, then latitude 28.61, the booleans
        // as text in bribe, traffic, road, accident order, and accuracy 7.5.
        assertEquals(listOf("77.2", "28.61", "false", "true", "false", "true", "7.5", "English"),
            listOf(form.long, form.lat, form.bribe, form.traffic, form.road, form.accident, form.accuracy, form.language))
        // Date and time come from the clock, so only their shape is checked: two, two and four
        // digits, and three pairs of digits.
        assertTrue(form.date.matches(Regex("\\d\\d/\\d\\d/\\d{4}")) && form.time.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertEquals("Thank you! Your report has been saved.", activity.text(R.id.thank_you_text))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        val upload = WorkManager.getInstance().getWorkInfosForUniqueWork("BatchWorkPeriod").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, upload.state)

        activity.findViewById<View>(R.id.button_next).performClick()
        assertEquals(MapsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closesWithoutMapData() {
        val activity = Robolectric.buildActivity(SubmitActivity::class.java, Intent()).setup().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun failedSaveOffersRetry() {
        val db = GlobalUtil.getDatabase(app).openHelper
        // Dropping the table makes the insert fail, and the shown error text must name the missing
        // table.
        offMain { db.writableDatabase.execSQL("DROP TABLE form_entity") }
        val activity = Robolectric.buildActivity(SubmitActivity::class.java, reportIntent()).setup().get()
        waitUntil { activity.text(R.id.button_next) == "Retry" }
        assertTrue(activity.text(R.id.thank_you_text).contains("form_entity"))

        // Recreated with the same columns Room creates, so the retried insert succeeds.
        offMain { db.writableDatabase.execSQL("CREATE TABLE form_entity (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, data TEXT)") }
        activity.findViewById<View>(R.id.button_next).performClick()
        waitUntil { activity.findViewById<View>(R.id.img_ty).visibility == View.VISIBLE }
        assertEquals(1, savedForms().size)
    }
}
