/*
 * Wraps a FormRequest in a fresh, unsaved FormEntity whose id is 0.
 */
@file:JvmName("FormEntityKt")

package com.syroren.logisticapp.db

import com.syroren.logisticapp.FormRequest

fun FormRequest.toEntity() : FormEntity{
    val e = FormEntity()
    e.data = this
    return e
}
