/*
 * Watches phone-state broadcasts so that DetectPatientService runs while an incoming call rings
 * and stops once the call is answered or ends. onReceive maps the state string to a
 * TelephonyManager constant and passes valid events to onCallStateChanged, which ignores a repeat
 * of the last state and picks the start or stop helper. lastState and isIncoming live in the
 * companion object because each broadcast may reach a new receiver instance, so they carry the
 * call's history from one broadcast to the next.
 */
package com.zentaza.doctalk.app.doctor.detect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.telephony.TelephonyManager

import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.google.firebase.auth.FirebaseAuth

class PhoneCallReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Starts at IDLE, so an IDLE broadcast with no call before it is dropped as a repeat.
         */
        private var lastState = TelephonyManager.CALL_STATE_IDLE
        private var isIncoming = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Outgoing-call broadcasts are skipped; only phone-state changes are handled.
        if (intent.action != Intent.ACTION_NEW_OUTGOING_CALL) {
            val stateString = intent.extras.getString(TelephonyManager.EXTRA_STATE)
            val phoneNumber = intent.extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER)

            val state = when (stateString) {
                TelephonyManager.EXTRA_STATE_IDLE -> TelephonyManager.CALL_STATE_IDLE
                TelephonyManager.EXTRA_STATE_OFFHOOK -> TelephonyManager.CALL_STATE_OFFHOOK
                TelephonyManager.EXTRA_STATE_RINGING -> TelephonyManager.CALL_STATE_RINGING
                else -> null
            }
            // A ringing broadcast without a number or one with an unknown state is logged only.
            // lastState is not updated. The end of a call needs no number.
            if (state != null && (phoneNumber != null || state != TelephonyManager.CALL_STATE_RINGING)) {
                // A null number gets this far only for IDLE or OFFHOOK and becomes an empty
                // string, which the stop path never reads.
                onCallStateChanged(context, state, phoneNumber.orEmpty())
            } else {
                ErrorLogger.client.apply {
                    logMessage(
                        "Invalid state or phone number " +
                                "state = $state phoneNumber = $phoneNumber"
                    )
                }
            }

        }
    }

    private fun onIncomingCallEnded(context: Context) { //called when incoming call is ended
        val intent = Intent(context, DetectPatientService::class.java)
        context.stopService(intent)
    }

    private fun onIncomingCallStarted(context: Context, phoneNumber: String) {
        //called when incoming call is received
        FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
            firebaseUser.uid?.let { doctorUid ->
                val intent = DetectPatientService.createIntent(context, doctorUid, phoneNumber)
                // The foreground variant is what the service's immediate startForeground call
                // answers. With no signed-in user there is no doctor branch to search, so nothing
                // starts.
                ContextCompat.startForegroundService(context, intent)
            }


        }
    }


    //Deals with actual events
    private fun onCallStateChanged(context: Context, state: Int, phoneNumber: String) {
        // Example: RINGING, OFFHOOK, IDLE starts the service, stops it when the call is answered,
        // then calls stopService again, which does nothing when the service isn't running. A
        // second RINGING broadcast in a row is dropped here.
        if (state == lastState) {
            return
        }
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                isIncoming = true
                onIncomingCallStarted(context, phoneNumber)
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                if (isIncoming) {
                    onIncomingCallEnded(context)
                }
            }
            TelephonyManager.CALL_STATE_IDLE -> {
                if (isIncoming) {
                    onIncomingCallEnded(context)
                }
            }
        }
        // Updated after every handled state, so the next broadcast is compared with it.
        lastState = state
    }

}
