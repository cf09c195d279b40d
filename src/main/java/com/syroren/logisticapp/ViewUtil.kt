/*
 * View, toast and number helpers; mformat rounds to the given count of decimals, so 7.5f with 2
 * gives 7.50.
 */
package com.syroren.logisticapp

import android.content.Context
import android.view.View
import android.widget.Toast

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun toast(text: String, context: Context) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

fun Float.mformat(digits: Int): String = "%.${digits}f".format(this)
