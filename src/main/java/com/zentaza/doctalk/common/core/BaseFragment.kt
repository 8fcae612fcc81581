/*
 * Base fragment with lifecycle-scoped cleanup for RxJava 1 Subscriptions and RxJava 2 Disposables,
 * plus shared UI helpers. The overloaded add methods put work into either a view-scoped container,
 * cleared in onDestroyView, or a fragment-scoped container, cleared in onDestroy. It also gives
 * subclasses helpers for progress dialogs, snackbars, toasts, alerts and the keyboard, and onPause
 * hides the progress dialog and keyboard. uid reads the signed-in Firebase user and throws when
 * there is none.
 */
package com.zentaza.doctalk.common.core

import android.app.ProgressDialog
import android.content.Context
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.zentaza.doctalk.common.R
import com.google.firebase.auth.FirebaseAuth

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlin.jvm.JvmOverloads

import rx.Subscription
import rx.subscriptions.CompositeSubscription

open class BaseFragment : Fragment() {

    /**
     * Created on the first showProgressDialog call and reused afterwards, so hideProgressDialog
     * and onPause can dismiss the same instance.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Keeps the last shown snackbar so the next showSnackBarWithoutCoordinatorLayout call can
     * dismiss it before showing another.
     */
    private var snackBar: Snackbar? = null

    private val createViewDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    private val createDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    private val createViewSubscription: CompositeSubscription by lazy {
        CompositeSubscription()
    }

    private val createSubscription: CompositeSubscription by lazy {
        CompositeSubscription()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes everything held but keeps the containers usable, so items added later
        // are still tracked.
        createSubscription.clear()
        createDisposable.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View-scoped work is dropped here because the view can be destroyed and recreated while
        // the fragment lives on.
        createViewSubscription.clear()
        createViewDisposable.clear()
    }

    override fun onPause() {
        super.onPause()
        hideProgressDialog()
        dismissKeyboard()
    }

    protected fun addCreateSubscription(subscription: Subscription) {
        createSubscription.add(subscription)
    }

    protected fun addCreateViewSubscription(subscription: Subscription) {
        createViewSubscription.add(subscription)
    }

    protected fun addCreateSubscription(d: Disposable) {
        createDisposable.add(d)
    }

    protected fun addCreateViewSubscription(d: Disposable) {
        createViewDisposable.add(d)
    }

    /**
     * The JvmName renames the property getter so it does not clash with getUid() on the JVM. It
     * throws when no user is signed in, so callers need an active session.
     */
    @get:JvmName("getUidProperty")
    protected val uid: String
        get() = FirebaseAuth.getInstance().currentUser?.uid
                ?: throw IllegalArgumentException("Session has expired because user id is null")

    protected fun getUid() = uid

    protected fun dismissKeyboard() {
        val activity = requireActivity()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = activity.currentFocus

        // With no focused view there is no window token, so nothing is hidden.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    @JvmOverloads
    protected fun showToast(message: String, length: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(context, message, length).show()
    }

    private fun hideSnackBar() {
        snackBar?.dismiss()
    }

    protected fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    protected fun showSnackBarWithoutCoordinatorLayout(message: String) {
        hideSnackBar()

        val activity = requireActivity()
        val window = activity.window
        val rootView = window.decorView.findViewById<View>(android.R.id.content)

        // The empty action only adds an OK button, and tapping it dismisses the snackbar.
        snackBar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).setAction("OK") { }
        snackBar?.show()
    }

    protected fun showAlertDialog(message: String) {
        // Does nothing when the fragment is not attached to an activity.
        activity?.let {
            AlertDialog.Builder(it)
                    .setMessage(message)
                    .setPositiveButton("Ok", null)
                    .create()
                    .show()
        }
    }

    protected fun showProgressDialog() {
        // Nothing is shown without a context. The dialog cannot be cancelled by the user, so only
        // hideProgressDialog or onPause closes it.
        if (context != null) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
                progressDialog!!.setCancelable(false)
                progressDialog!!.setMessage(getString(R.string.progress_dialog_loading))
            }

            progressDialog!!.show()
        }
    }

}
