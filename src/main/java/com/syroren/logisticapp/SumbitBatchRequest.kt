/*
 * Wraps a list of FormRequest records for the batch upload, which Gson serializes under the key
 * list.
 */
package com.syroren.logisticapp

import com.google.gson.annotations.SerializedName

data class SumbitBatchRequest(@SerializedName("list") val dataList: List<FormRequest>)
