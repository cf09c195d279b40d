/*
 * Receives the foreground and background events that AppLifecycleHandler detects.
 */
package com.syroren.logisticapp

interface LifecycleDelegate {
    fun onAppBackgrounded()
    fun onAppForegrounded()
}
