package com.syroren.logisticapp

/**
 * One report as Gson writes it: into the local database and into the report server's bodies.
 */
data class FormRequest(
    val long: String,
    val lat: String,
    val bribe: String,
    val traffic: String,
    val road: String,
    val accident: String,
    val date: String,
    val time: String,
    val accuracy: String,
    val language: String,
    val androidId: String
)
