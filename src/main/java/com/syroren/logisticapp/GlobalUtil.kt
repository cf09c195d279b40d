package com.syroren.logisticapp

import android.arch.persistence.room.Room
import android.content.Context
import android.content.SharedPreferences
import com.syroren.logisticapp.db.AppDatabase
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.atomic.AtomicBoolean

object GlobalUtil {
    /**
     * The report server's address; it points at this machine (stubs/ReportServer.java).
     */
    const val BASE_URL = "http://localhost:8080/"

    private var database: AppDatabase? = null

    /**
     * Set while a batch upload runs, so a second run does not send the same rows.
     */
    val batchRequestInProgress = AtomicBoolean(false)

    val submitService: SubmitService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(SubmitService::class.java)
    }

    @Synchronized
    fun getDatabase(context: Context): AppDatabase =
        database ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "logistic_db")
            .build().also { database = it }

    fun getSharedPref(context: Context): SharedPreferences =
        context.getSharedPreferences("logistic_prefs", Context.MODE_PRIVATE)
}
