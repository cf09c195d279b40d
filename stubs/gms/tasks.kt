/*
 * Stand-in for Google Play services' com.google.android.gms.tasks: a Task that is already
 * complete and calls each listener at once with its result or its failure.
 */
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {
    fun addOnSuccessListener(listener: OnSuccessListener<T>) = apply {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as T)
    }

    fun addOnFailureListener(listener: OnFailureListener) = apply {
        exception?.let { listener.onFailure(it) }
    }

    companion object {
        fun <T> succeeded(result: T) = Task(result, null)
        fun <T> failed(exception: Exception) = Task<T>(null, exception)
    }
}
