package com.syroren.logisticapp

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.syroren.logisticapp.language.LocaleUtility

/**
 * Tells what the app is for; opened by the logo on the map screen.
 */
class InfoActivity : AppCompatActivity() {

    init {
        LocaleUtility.updateConfig(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
    }
}
