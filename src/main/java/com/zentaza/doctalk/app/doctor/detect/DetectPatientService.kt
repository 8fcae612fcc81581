/*
 * Looks up a calling number among a doctor's subscribers in the Firebase Realtime Database and,
 * when one matches, draws a floating banner over other apps with that subscriber's full name.
 * onStartCommand reads the doctor uid and number from the intent built by createIntent, moves the
 * service to the foreground, and runs a one-shot query wrapped in an Rx Observable whose result
 * reaches showDetectedPatient. That method inflates the banner into the shared linearLayout, adds
 * it to the WindowManager and lets the user drag it up and down by rewriting params.y. onDestroy
 * detaches the banner and disposes the subscription, so stopping the service clears both.
 */
package com.zentaza.doctalk.app.doctor.detect

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.common.DoctorSubscriber
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.extensions.rx.createException
import com.zentaza.doctalk.common.extensions.ui.dpToPixels
import com.zentaza.doctalk.common.extensions.ui.getScreenDimensionsV2
import com.zentaza.doctalk.common.extensions.ui.pixelsToDp
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class DetectPatientService : Service() {
    /**
     * Kept so onDestroy can cancel the query; disposing runs the setCancellable callback, which
     * detaches the Firebase listener if no answer has arrived yet.
     */
    private var disposable: Disposable? = null
    /**
     * Computed once on first use; only the second component is read, to place the banner's
     * starting y.
     */
    private val screenDimensions by lazy {
        baseContext.getScreenDimensionsV2()
    }
    /**
     * Set in onStartCommand; if onDestroy runs before that, reading it throws, and the catch there
     * logs the error.
     */
    private lateinit var windowManager: WindowManager
    /**
     * Assigned in showDetectedPatient and then changed in place by the touch listener, which
     * passes the same object back to updateViewLayout.
     */
    private lateinit var params: WindowManager.LayoutParams
    /**
     * One container for the service's lifetime; the close button and onDestroy both remove this
     * same instance from the window.
     */
    val linearLayout by lazy { LinearLayout(this) }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val doctorUid = intent.getStringExtra(EXTRA_DOCTOR_UID)
        val phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER)
        val notification = buildNotification()
        // Called before the asynchronous query, so the service enters the foreground right away,
        // as Android requires of a service started with startForegroundService. A repeat start
        // reuses the same id and updates one notification instead of adding another.
        startForeground(ONGOING_NOTIFICATION_ID, notification)
        // limitToFirst(1) keeps at most one subscriber, even when the same mobileNumber appears
        // more than once under the doctor's branch.
        val query = FirebaseDatabase.getInstance().reference
            .child(FirebaseBranch.DOCTOR_SUBSCRIBERS.simpleName)
            .child(doctorUid)
            .orderByChild("mobileNumber")
            .equalTo(phoneNumber)
            .limitToFirst(1)
        // A snapshot with no children is dropped, so an unknown number completes with no banner
        // and nothing logged; errors from the query or from the mapping steps go to logCrash.
        disposable = Observable.create<DataSnapshot> { emitter ->
            // Kept so that a cancelled read can be traced back to its caller
            val callerStackTrace = Thread.currentThread().stackTrace
            // Turns the single-value callback into an Observable: either one snapshot followed by
            // completion, or an error built from the DatabaseError, the saved stack and the query
            // path.
            val listener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    emitter.onNext(dataSnapshot)
                    emitter.onComplete()
                }

                override fun onCancelled(error: DatabaseError) {
                    emitter.onError(createException(error, callerStackTrace, query.ref.toString()))
                }
            }
            query.addListenerForSingleValueEvent(listener)
            emitter.setCancellable { query.removeEventListener(listener) }
        }
            .filter { dataSnapshot ->
                dataSnapshot.exists() && dataSnapshot.children.count() >= 1
            }
            .map { dataSnapshot ->
                dataSnapshot.children.first().getValue(DoctorSubscriber::class.java)

            }
            .map { doctorSubscriber ->
                doctorSubscriber.fullName

            }.subscribe({ patientName ->
                showDetectedPatient(patientName)
            }, { error ->
                ErrorLogger.client.logCrash(error)
            })

        // Not sticky: a restart after the process is killed would come without the intent, and
        // so without the caller's number.
        return START_NOT_STICKY
    }

    private fun buildNotification(): Notification {
        return NotificationCompat.Builder(
            this,
            getString(R.string.detect_notification_channel_id)
        )
            .setContentTitle("Detecting patient")
            .setContentText("Detecting patient, powered by Pulse")
            .build()
    }


    private fun showDetectedPatient(patientName: String) {
        // Windows drawn over other apps need TYPE_APPLICATION_OVERLAY from Android O onward; older
        // versions use TYPE_PHONE.
        val LAYOUT_FLAG = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL send key input and any touches outside the banner to
        // the window underneath.
        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            LAYOUT_FLAG,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSPARENT
        )
        // Replaces the full-screen size given to the constructor with a 100 dp strip that spans
        // the width.
        params.height = 100.dpToPixels(this)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.x = 0
        // The starting offset is half of the converted screen height; dragging later overwrites
        // it.
        params.y = screenDimensions.second.pixelsToDp(applicationContext)/2


        params.format = PixelFormat.TRANSLUCENT

        linearLayout.setBackgroundColor(Color.TRANSPARENT)
        linearLayout.orientation = LinearLayout.VERTICAL
        // attachToRoot is false, so the inflated view gets layout params from linearLayout but is
        // added by hand below.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.activity_detect_patient, linearLayout, false)


        val textPatientName = view.findViewById<TextView>(R.id.text_patient_name)
        textPatientName.text = patientName

        // Removes only the banner; the service keeps running until it is stopped, and onDestroy's
        // second removeView then throws and is caught.
        view.findViewById<ImageView>(R.id.image_cancel_dialog).setOnClickListener {
            windowManager.removeView(linearLayout);
        }

        linearLayout.addView(view)


        windowManager.addView(linearLayout, params)
        // Set at ACTION_DOWN and captured by the listener, so each move is measured from where the
        // drag began and the steps don't add up.
        var initialY = 0
        var initialTouchY: Float = 0.toFloat()


        // Returning true for down and move claims the gesture; every other action returns false.
        linearLayout.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    //remember the initial position.
                    initialY = params.y
                    //get the touch location
                    initialTouchY = event.rawY

                    true
                }
                MotionEvent.ACTION_MOVE -> {

                    //Calculate the new Y position of the view.
                    val yDiff = event.rawY - initialTouchY
                    if (yDiff != 0.toFloat() ) {
                        // Example: initialY 300, finger down at rawY 500 and moved to 560, giving
                        // yDiff 60 and params.y 360. x never changes, so the banner only slides up
                        // and down.
                        params.y = initialY + yDiff.toInt()
                    }
                    windowManager.updateViewLayout(linearLayout, params)
                    true
                }
                else -> false
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // removeView throws if the banner was never added because no subscriber matched, or if the
        // cancel button already removed it; the catch logs this instead of crashing.
        try {
            windowManager.removeView(linearLayout);
        } catch (exception: Exception) {
            ErrorLogger.client.logCrash(exception)
        }
        // Stops a query that is still pending from calling showDetectedPatient after the service
        // is destroyed.
        disposable?.dispose()

    }

    companion object {
        /**
         * The only place the two extras are written; onStartCommand reads them back with the same
         * private keys.
         */
        fun createIntent(context: Context, doctorUid: String, phoneNumber: String): Intent {
            return Intent(context, DetectPatientService::class.java).apply {
                putExtra(EXTRA_DOCTOR_UID, doctorUid)
                putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
            }
        }

        private const val EXTRA_DOCTOR_UID = "EXTRA_DOCTOR_UID"
        private const val EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER"
        private const val ONGOING_NOTIFICATION_ID = 12


    }

}
