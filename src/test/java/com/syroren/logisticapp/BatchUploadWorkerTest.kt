/*
 * Runs the batch upload under Robolectric against a MockWebServer on BASE_URL's port: rows are
 * saved through FormDao off the main thread, the unique work is started and awaited, then the
 * requests the server took are compared with the rows left.
 */
package com.syroren.logisticapp

import android.content.ComponentCallbacks2
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.gson.Gson
import com.syroren.logisticapp.db.toEntity
import com.syroren.logisticapp.work.BatchUploadWorker
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class BatchUploadWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    /**
     * n changes only the end of the time, so report(0) to report(15) stay distinct, for example
     * 10:00:00 and 10:00:015.
     */
    private fun report(n: Int) = FormRequest("77.2", "28.6", "false", "true", "false", "false",
        "16/12/2026", "10:00:0$n", "5.0", "English", "id")

    @Before
    fun setUp() {
        freshApp()
        server.start(InetAddress.getByName("localhost"), 8080) // GlobalUtil.BASE_URL
    }

    @After
    fun tearDown() = server.shutdown()

    private fun save(count: Int) = offMain {
        repeat(count) { GlobalUtil.getDatabase(app).formDao().insertData(report(it).toEntity()) }
    }

    /** Starts the upload as the app does and waits until the run has ended. */
    private fun uploadRun(start: () -> Unit = { BatchUploadWorker.startNow() }): WorkInfo {
        start()
        lateinit var info: WorkInfo
        waitUntil {
            info = WorkManager.getInstance().getWorkInfosForUniqueWork("BatchWorkNow").get().single()
            // A run that asks to retry returns to ENQUEUED with runAttemptCount above zero, so
            // that also counts as ended; waiting for isFinished alone would time out.
            info.state.isFinished || (info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0)
        }
        return info
    }

    /**
     * takeRequest waits for the next request in the order received.
     */
    private fun sentBatch() = Gson().fromJson(server.takeRequest().body.readUtf8(), SumbitBatchRequest::class.java).dataList

    @Test
    fun sendsFifteenOldestAndAsksAgainWhileRowsRemain() {
        // Sixteen rows for a batch of fifteen: one row stays, the run ends re-enqueued, and
        // report(0) first shows that the oldest go first.
        save(16)
        server.enqueue(MockResponse().setBody("{}"))
        val info = uploadRun()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(1, server.requestCount)
        val sent = sentBatch()
        assertEquals(15, sent.size)
        assertEquals(report(0), sent[0])
        assertEquals(1, savedForms().size)
    }

    @Test
    fun serverErrorKeepsRowsAndRetries() {
        save(2)
        // A 500 answer must delete nothing and end re-enqueued for another try.
        server.enqueue(MockResponse().setResponseCode(500))
        val info = uploadRun()
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(2, savedForms().size)
    }

    @Test
    fun runWhileOneIsInProgressOnlyReschedules() {
        save(1)
        // Flag held as if another upload were sending: this run must send nothing, succeed, and
        // still leave one periodic BatchWorkPeriod entry.
        GlobalUtil.batchRequestInProgress.set(true)
        assertEquals(WorkInfo.State.SUCCEEDED, uploadRun().state)
        assertEquals(0, server.requestCount)
        assertEquals(1, WorkManager.getInstance().getWorkInfosForUniqueWork("BatchWorkPeriod").get().size)
    }

    @Test
    fun goingToBackgroundSendsSavedReports() {
        save(2)
        server.enqueue(MockResponse().setBody("{}"))
        // The trim reaches the app as it does when its UI is hidden, and must start the
        // BatchWorkNow work that uploadRun waits on.
        val info = uploadRun { app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) }
        assertEquals(WorkInfo.State.SUCCEEDED, info.state)
        assertEquals(2, sentBatch().size)
        assertTrue(savedForms().isEmpty())
    }

    @Test
    fun otherReportCallsReachTheServer() {
        // One queued answer per call, answered in order.
        repeat(3) { server.enqueue(MockResponse().setBody("{}")) }
        val service = GlobalUtil.submitService
        offMain {
            service.submitPostData(SubmitPostRequest(report(1))).blockingGet()
            service.submitForm(report(2)).blockingGet()
            service.submitGet(mapOf("lat" to "28.6")).blockingGet()
        }
        val post = server.takeRequest()
        assertEquals("/submitTruckData", post.path)
        assertEquals(report(1), Gson().fromJson(post.body.readUtf8(), SubmitPostRequest::class.java).data)
        assertEquals(report(2), Gson().fromJson(server.takeRequest().body.readUtf8(), FormRequest::class.java))
        // The map of query fields becomes the query string of the script path.
        assertEquals("/macros/s/YOUR_SCRIPT_ID/exec?lat=28.6", server.takeRequest().path)
    }
}
