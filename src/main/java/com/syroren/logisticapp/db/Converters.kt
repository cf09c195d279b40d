/*
 * Lets Room keep a FormRequest in one text column by writing it as Gson JSON and parsing it back
 * on read.
 */
package com.syroren.logisticapp.db

import android.arch.persistence.room.TypeConverter
import com.syroren.logisticapp.FormRequest
import com.google.gson.Gson

class Converters {

    private val gson = Gson()

    @TypeConverter
    fun formRequestToDb(formRequest: FormRequest?): String? {
        // Null maps to null in both directions, so an entity without data keeps a null column.
        if(formRequest == null) {
            return null
        }
        return gson.toJson(formRequest)
    }

    @TypeConverter
    fun dbToFormRequest(data: String?): FormRequest? {
        if(data == null) {
            return null
        }
        return gson.fromJson(data, FormRequest::class.java)
    }
}
