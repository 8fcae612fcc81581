/*
 * Base activity that gives its subclasses lifecycle-scoped subscription cleanup, a reusable
 * progress dialog, snackbar, toast and alert helpers, logout and crash-report user tagging. Work
 * registered through addCreateSubscription is cleared in onDestroy, and work registered through
 * addResumeSubscription is cleared in onPause, so resume-scoped streams must be added again on
 * each onResume. onCreate tags Crashlytics with the signed-in user, and onResume checks Play
 * Services. The uid getter throws when no Firebase user is signed in, so logout and any other
 * caller needs an active session.
 */
package com.zentaza.doctalk.common.core

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.design.R
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.evernote.android.job.JobManager
import com.zentaza.doctalk.common.analytics.ErrorLogger
import com.zentaza.doctalk.common.helpers.ConnectionDetector
import com.zentaza.doctalk.common.helpers.PlayServicesDetector
import com.zentaza.doctalk.common.models.RefreshTokenModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * Common activity class that provides commonly used functions to its subclasses.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * RxJava 2 disposables that live from creation to destruction; they are only cleared, never
     * disposed, so the container stays open for later adds.
     */
    private val createCompositeDisposable by lazy { CompositeDisposable() }

    private val resumeCompositeDisposable by lazy { CompositeDisposable() }

    /**
     * RxJava 1 counterpart of the disposable containers; clear() unsubscribes the members but
     * keeps the composite open.
     */
    private val createCompositeSubscription by lazy { CompositeSubscription() }

    private val resumeCompositeSubscription by lazy { CompositeSubscription() }

    /**
     * Created on the first showProgressDialog call and then reused; it is never set back to null.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Holds the snackbar currently shown, so that a new message replaces it instead of stacking on
     * top.
     */
    private var snackBar: Snackbar? = null

    protected val connectionDetector = ConnectionDetector

    //========================================================
    // Inherited lifecycle methods
    //========================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, once per activity instance.
        logUser()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the Play Services status is checked again each time the
        // activity comes back to the foreground.
        PlayServicesDetector.INSTANCE.checkStatus(this)
    }

    override fun onPause() {
        super.onPause()
        // clear() rather than unsubscribe(), so the same composites accept new subscriptions on
        // the next onResume.
        resumeCompositeSubscription.clear()
        resumeCompositeDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog before its window goes away, which avoids a leaked-window error.
        hideProgressDialog()
        createCompositeSubscription.clear()
        createCompositeDisposable.clear()
    }


    //========================================================
    // Getters
    //========================================================

    @get:JvmName("getUidProperty")
    val uid: String
        get() {
            // Reads the current user on each access, so after signOut any read throws.
            val currentUid = FirebaseAuth.getInstance().currentUser?.uid
            when (currentUid) {
                null -> throw IllegalArgumentException("Session has expired because user id is null")
                else -> return currentUid
            }
        }

    /**
     * The property getter is renamed to getUidProperty on the JVM so that this explicit getUid()
     * can exist without a signature clash; both return the same value and both throw when signed
     * out.
     */
    fun getUid() = uid

    //========================================================
    // Add subscriptions to CompositeSubscription / CompositeDisposable
    //========================================================

    fun addCreateSubscription(s: Subscription) {
        // Public, unlike the other add methods, so code outside the subclass can tie an RxJava 1
        // subscription to this activity's lifetime.
        createCompositeSubscription.add(s)
    }

    protected fun addResumeSubscription(s: Subscription) {
        resumeCompositeSubscription.add(s)
    }

    /**
     * Returns CompositeDisposable.add's result, which is false only if the container has been
     * disposed; this class only ever clears it.
     */
    protected fun addCreateSubscription(d: Disposable): Boolean {
        return createCompositeDisposable.add(d)
    }

    protected fun addResumeSubscription(d: Disposable): Boolean {
        return resumeCompositeDisposable.add(d)
    }

    //========================================================
    // UI
    //========================================================

    @JvmOverloads
    protected fun showToast(message: String, length: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, message, length).show()
    }

    protected fun dismissKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    //========================================================
    // Progress Dialog
    //========================================================

    fun showProgressDialog(message: String) {

        // Guards against showing a dialog on a finishing or destroyed activity, which would fail
        // because its window token is no longer valid.
        if (!isFinishing && !isDestroyed) {

            when {
            // Don't create a new ProgressDialog if before already inflated
            // Just update the message inside existing ProgressDialog
                progressDialog != null -> {
                    progressDialog!!.setMessage(message)
                    if (!progressDialog!!.isShowing) {
                        progressDialog!!.show()
                    }
                }

            // Inflate and customize ProgressDialog
                else -> {
                    progressDialog = ProgressDialog(this)
                    // Not cancelable, so the back key cannot close it; only hideProgressDialog or
                    // onDestroy do.
                    progressDialog?.setCancelable(false)
                    progressDialog?.setMessage(message)
                    progressDialog?.show()
                }
            }
        }
    }

    fun hideProgressDialog() {
        // dismiss() keeps the instance, so the next showProgressDialog reuses it and only changes
        // the message.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    //========================================================
    // SnackBar
    //========================================================

    protected fun showSnackBar(message: String) {
        val view: View

        // If currently showing hide it first to show again
        if (snackBar != null) {
            hideSnackBar()
        }

        // The activity's content root is used as the snackbar's anchor view.
        view = window.decorView.findViewById(android.R.id.content)
        snackBar = Snackbar
                .make(view, message, Snackbar.LENGTH_SHORT)
                .setAction("OK", {})

        val snackBarView = snackBar?.view
        // The id comes from the design library's R imported above; five lines lets longer messages
        // show in full.
        val textView = snackBarView?.findViewById<TextView>(R.id.snackbar_text)
        textView?.maxLines = 5
        snackBar?.show()
    }

    private fun hideSnackBar() {
        snackBar?.let {
            it.dismiss()
            // Reset to null so that the next showSnackBar does not try to dismiss it again.
            snackBar = null
        }
    }

    //========================================================
    // Unsubscribe common subscriptions & disposables
    //========================================================

    protected fun unsubscribeSubscriptions() {
        // unsubscribe() closes both RxJava 1 composites for good; because the lazy values are
        // never recreated, any subscription added afterwards is unsubscribed at once.
        createCompositeSubscription.unsubscribe()
        resumeCompositeSubscription.unsubscribe()
    }

    protected fun unsubscribeDisposables() {
        // Unlike unsubscribeSubscriptions, this only clears, so disposables can still be added
        // later.
        createCompositeDisposable.clear()
        resumeCompositeDisposable.clear()
    }

    //========================================================
    // AlertDialog
    //========================================================

    protected fun showAlertDialog(context: Context, message: String?) {
        // Uses the context passed in, not necessarily this activity; the null listener lets "Ok"
        // simply close the dialog.
        val alertDialog = AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .create()
        alertDialog.show()
    }

    //========================================================
    // Logout
    //========================================================

    protected fun logout() {
        // uid must be read before signOut below, because it throws once no user is signed in; the
        // deletion is tied to the create scope, so it is cancelled if the activity is destroyed
        // first.
        val subscription: Subscription = RefreshTokenModel.INSTANCE.deleteRefreshToken(this, uid)
                .subscribe()
        addCreateSubscription(subscription)

        // Cancel all pending scheduled jobs as well as their subsequent executions
        JobManager.instance().cancelAll()

        // Logout current (active) user
        FirebaseAuth.getInstance().signOut()

        // Remove all active notifications
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app has posted.
        notificationManager.cancelAll()
    }

    //========================================================
    // Crashlytics
    //========================================================

    private fun logUser() {
        val systemCurrentUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        // With nobody signed in, no user details are sent to Crashlytics.
        if (systemCurrentUser != null) {
            try {
                Crashlytics.setUserIdentifier(systemCurrentUser.uid)
                Crashlytics.setUserEmail(systemCurrentUser.email)
            } catch (e: Exception) {
                // A failure while tagging the user is only logged, so onCreate goes on.
                ErrorLogger.client.logCrash(e)
            }
        }
    }
}
