/*
 * Wraps one FormRequest for the single-record POST, which Gson serializes under the key formData.
 */
package com.syroren.logisticapp

import com.google.gson.annotations.SerializedName

data class SubmitPostRequest(@SerializedName("formData") val data: FormRequest)
