/*
 * Uploads stored form rows to the submit service in batches of up to 15 from a background
 * WorkManager job, deleting them once the request succeeds. doWork uses a shared atomic flag so
 * only one flush runs at a time, and a run that finds the flag held schedules another run five
 * minutes later. flushData blocks on a latch until the RxJava upload finishes, then returns retry
 * while rows remain or after an error.
 */
package com.syroren.logisticapp.work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syroren.logisticapp.GlobalUtil
import com.syroren.logisticapp.SumbitBatchRequest
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class BatchUploadWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    private fun log(msg: String) {}

    override fun doWork(): Result {
        // compareAndSet flips the flag from false to true in one step, so two workers can't both
        // pass and send the same rows.
        if (!GlobalUtil.batchRequestInProgress.compareAndSet(false, true)) {
            log("Already running")
            startIn5()
            return Result.success()
        }
        log("Starting batchUpload ${tags}")
        val result = flushData()
        // The flag is cleared only after flushData returns, and flushData has already waited on
        // the latch by then.
        GlobalUtil.batchRequestInProgress.set(false)
        return result
    }

    private fun flushData(): Result {
        val dao = GlobalUtil.getDatabase(applicationContext).formDao()
        val datas = dao.getTopByLimit(15)
        var result: Result = Result.success()
        if (datas.isNotEmpty()) {
            val countDownLatch = CountDownLatch(1)
            // Rows with null data are left out of the request, but deleteData still gets the full
            // list of rows.
            Single.just(datas.mapNotNull {
                it.data
            }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map { SumbitBatchRequest(it) }
                .flatMap { GlobalUtil.submitService.submitBatchData(it) }
                .subscribe({
                    dao.deleteData(datas)
                    // Checks whether rows remain: with 20 stored, 15 are sent and 5 are left, so
                    // the result is retry and WorkManager runs the worker again.
                    val remaining = dao.getTopByLimit(1)
                    if (remaining.isNotEmpty()) {
                        result = Result.retry()
                    }
                    // countDown comes after result is written, so the awaiting worker thread reads
                    // the final value.
                    countDownLatch.countDown()
                    log("Batch upload success ${datas.size}")
                }, {
                    log("error ${it.message}")
                    result = Result.retry()
                    countDownLatch.countDown()
                })
            // Block the worker thread until the upload has finished
            countDownLatch.await()
        }
        return result
    }

    companion object {
        private const val TAG_NOW = "BatchWorkNow"
        private const val TAG_PERIODIC = "BatchWorkPeriod"

        private fun getRequestBuilder(tag: String): OneTimeWorkRequest.Builder {
            val constraints =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            return OneTimeWorkRequest.Builder(BatchUploadWorker::class.java)
                .setConstraints(constraints).addTag(tag)
        }

        fun startNow() {
            getRequestBuilder(TAG_NOW)
                .let {
                    // Under KEEP, a new request is ignored while work with this name is still
                    // pending or running.
                    WorkManager.getInstance().beginUniqueWork(
                        TAG_NOW,
                        ExistingWorkPolicy.KEEP,
                        it.build()
                    ).enqueue()
                }
        }

        /**
         * Called when the flag is already held; KEEP means repeated busy runs don't stack up
         * delayed jobs.
         */
        fun startIn5() {
            getRequestBuilder(TAG_PERIODIC)
                .setInitialDelay(5, TimeUnit.MINUTES)
                .let {
                    WorkManager.getInstance().beginUniqueWork(
                        TAG_PERIODIC,
                        ExistingWorkPolicy.KEEP,
                        it.build()
                    ).enqueue()
                }
        }
    }
}
