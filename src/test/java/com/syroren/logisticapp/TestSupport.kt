package com.syroren.logisticapp

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SerialExecutor
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Robolectric keeps statics between tests and runs no manifest provider: give each test a fresh
 * WorkManager (bookkeeping on the caller, workers on a background thread, as Room asks) and a
 * fresh app database.
 */
fun freshApp() {
    for (f in listOf("sDelegatedInstance", "sDefaultInstance")) {
        WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
    }
    // A validated network, as WorkManager's network constraint asks for on API 26+
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    val direct = Executor { it.run() }
    val tasks = object : TaskExecutor {
        private val serial = SerialExecutor(direct)
        override fun postToMainThread(r: Runnable) = r.run()
        override fun getMainThreadExecutor(): Executor = direct
        override fun executeOnBackgroundThread(r: Runnable) = r.run()
        override fun getBackgroundExecutor(): SerialExecutor = serial
    }
    val config = Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build()
    WorkManagerImpl.setDelegate(WorkManagerImpl(RuntimeEnvironment.getApplication(), config, tasks, true))
    GlobalUtil::class.java.getDeclaredField("database").apply { isAccessible = true }.set(GlobalUtil, null)
    GlobalUtil.batchRequestInProgress.set(false)
}

/** Room refuses the main thread: run [block] on another one and wait for it. */
fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

fun savedForms() = offMain { GlobalUtil.getDatabase(RuntimeEnvironment.getApplication()).formDao().getTopByLimit(100) }

/** Runs the main looper until [done] holds, while io threads work. */
fun waitUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Starts the activity that the manifest's launcher intent resolves to, as the phone does. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

fun gpsFix(lat: Double, lng: Double, accuracy: Float) {
    // Past the request's 10 s interval, so the fix is not throttled
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
    val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lng; this.accuracy = accuracy; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    })
    shadowOf(Looper.getMainLooper()).idle()
}

/** The intent that the map screen's Submit sends, for traffic and accident at a fix. */
fun reportIntent(): Intent {
    val fix = Location("gps").apply { latitude = 28.61; longitude = 77.2; accuracy = 7.5f }
    val screen = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
    FormUtil.collectAndSend(screen, true, false, false, true, fix)
    return shadowOf(screen).nextStartedActivity
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
