/*
 * Reports, on each call, whether the system's active network is connected.
 */
package com.zentaza.doctalk.common.helpers

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network right now.
 */
object ConnectionDetector {

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which the == true check turns into false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
