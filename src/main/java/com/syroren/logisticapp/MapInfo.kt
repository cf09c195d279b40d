package com.syroren.logisticapp

import java.io.Serializable

/**
 * The last fix and the four answers, handed from the map screen to SubmitActivity.
 */
data class MapInfo(
    val long: Double,
    val lat: Double,
    val bribe: Boolean,
    val traffic: Boolean,
    val road: Boolean,
    val accident: Boolean,
    val accuracy: Float
) : Serializable
