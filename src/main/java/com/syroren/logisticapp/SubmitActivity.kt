/*
 * Saves a submitted map report to the local database and then schedules a batch upload. The screen
 * switches between progress, thank-you and retry states. onCreate reads MapInfo from the launching
 * intent and passes it to sendData. That method builds a FormRequest and inserts it on an IO
 * thread. On success it shows the thank-you state, and on failure it shows an error whose button
 * calls sendData again with the same MapInfo.
 */
package com.syroren.logisticapp

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.syroren.logisticapp.db.toEntity
import com.syroren.logisticapp.language.LanguageUtility
import com.syroren.logisticapp.language.LocaleUtility
import com.syroren.logisticapp.work.BatchUploadWorker
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_submit.*
import java.text.SimpleDateFormat
import java.util.Locale

class SubmitActivity : AppCompatActivity() {

    /**
     * Runs at construction, before onCreate, so the locale is in place before any layout is
     * inflated.
     */
    init {
        LocaleUtility.updateConfig(this)
    }

    /**
     * Holds the current save subscription so onDestroy can cancel an insert that is still running.
     * Each retry replaces it.
     */
    private var submitDisposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit)
        val mapInfo = FormUtil.getInfoFromIntent(intent)
        // Without map info there is nothing to save, so the activity closes immediately.
        if (mapInfo != null) {
            setVisibility(false)
            sendData(mapInfo)
        } else {
            finish()
        }
    }


    override fun onDestroy() {
        submitDisposable?.dispose()
        super.onDestroy()
    }

    private fun sendData(mapInfo: MapInfo) {
        // A lambda, so the date and time are read when the insert actually runs. A retry therefore
        // stamps its own time rather than the time of the first attempt. The language falls back
        // to "English" when no current language is found.
        val getFormData = {
            val languageUtility = LanguageUtility(this)
            val date = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(System.currentTimeMillis())
            val time = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis())
            FormRequest(
                mapInfo.long.toString(),
                mapInfo.lat.toString(),
                mapInfo.bribe.toString(),
                mapInfo.traffic.toString(),
                mapInfo.road.toString(),
                mapInfo.accident.toString(),
                date,
                time,
                mapInfo.accuracy.toString(),
                languageUtility.getCurrentLanguage()?.englishName ?: "English",
                languageUtility.getAndroidId(this)
            )
        }
        // Saving happens on the IO scheduler and the callbacks run on the main thread. Uploading
        // is left to BatchUploadWorker once the row is stored.
        submitDisposable = Completable.fromAction {

            getFormData().toEntity().let {
                GlobalUtil.getDatabase(this).formDao().insertData(it)

            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { setVisibility(false) }
            .subscribe(Action {
                setVisibility(true)
                BatchUploadWorker.startIn5()
            }, Consumer { showError(it.message ?: "Error", mapInfo) })
    }

    /**
     * false shows the progress state and disables the button. true shows the thank-you state,
     * whose button returns to the map.
     */
    private fun setVisibility(showThank: Boolean) {
        if (showThank.not()) {
            button_next.gone()
            img_ty.gone()
            thank_you_text.gone()
            progress_bar.show()
            // Replaces any earlier retry or back listener with a no-op, so taps while saving do
            // nothing.
            button_next.setOnClickListener { }
        } else {
            thank_you_text.text = getString(R.string.thank_you)
            button_next.text = getString(R.string.back_to_first)
            button_next.show()
            img_ty.show()
            thank_you_text.show()
            progress_bar.gone()
            button_next.setOnClickListener {
                onBackPressed()
            }
        }

    }

    /**
     * Shows the error text, or "Error" when the exception has no message. Retry calls sendData
     * again, which subscribes a fresh insert.
     */
    private fun showError(msg: String, mapInfo: MapInfo) {
        thank_you_text.text = msg
        button_next.text = getString(R.string.retry)
        button_next.show()
        thank_you_text.show()
        progress_bar.gone()
        img_ty.gone()
        button_next.setOnClickListener { sendData(mapInfo) }
    }

    /**
     * Always starts MapsActivity and closes this screen, instead of returning to whatever was
     * below it on the back stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MapsActivity::class.java))
        finish()
    }

}
