/*
 * Hands a report from the map screen to SubmitActivity: a fix and four answers become a
 * Serializable MapInfo under one extra key, which getInfoFromIntent reads back.
 */
package com.syroren.logisticapp

import android.content.Context
import android.content.Intent
import android.location.Location

object FormUtil {
    private const val MAP_INFO = "map_info"

    /**
     * Tags of the form's four rows, in the layout's order.
     */
    val alltags = listOf("traffic", "road", "bribe", "accident")

    fun collectAndSend(
        context: Context,
        traffic: Boolean, road: Boolean, bribe: Boolean, accident: Boolean,
        location: Location
    ) {
        val mapInfo = MapInfo(
            location.longitude, location.latitude,
            bribe, traffic, road, accident, location.accuracy
        )
        context.startActivity(Intent(context, SubmitActivity::class.java).putExtra(MAP_INFO, mapInfo))
    }

    /**
     * Gives null for a null intent, a missing extra or an extra of another type.
     */
    fun getInfoFromIntent(intent: Intent?): MapInfo? = intent?.getSerializableExtra(MAP_INFO) as? MapInfo
}
