/*
 * Gives fragments the same state frame as UiStateActivity, with the setup split across the
 * fragment lifecycle. onCreate builds the connection listener from the host activity's application
 * context. onCreateView inflates the frame, and onViewCreated inflates the subclass layout from
 * getLayoutId into the stub and then starts the network subscription. The show methods and the
 * subscription callback reach views through view!!, so they must only run while the fragment has a
 * view. showEmpty, showError and showOffline also do nothing unless an activity is attached.
 */
package com.zentaza.doctalk.common.core

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.net.NetworkInfo
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.connectionstatelistener.ConnectionStateListener
import com.vlonjatg.progressactivity.ProgressActivity
import rx.android.schedulers.AndroidSchedulers

abstract class UiStateFragment : BaseFragment() {

    /**
     * Assigned only in onCreate and only when an activity is present. initConnectionStateListener
     * reads it, so onCreate must have run first.
     */
    private lateinit var connectionStateListener: ConnectionStateListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            connectionStateListener =
                    ConnectionStateListener(it.applicationContext)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
            ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ui_state, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val temp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        // this.view is the view returned by onCreateView, the same object as the view parameter.
        // The stub's layout resource and params are set before inflate.
        this.view!!.findViewById<ViewStub>(R.id.view_stub_layout)
                .setLayoutResource(getLayoutId())
        this.view!!.findViewById<ViewStub>(R.id.view_stub_layout).layoutParams =
                temp
        // Inflation replaces the stub with the subclass layout, so it comes after the other two
        // stub lookups.
        this.view!!.findViewById<ViewStub>(R.id.view_stub_layout)
                .inflate()

        // Started from onViewCreated so that the view exists when the banner is first looked up.
        initConnectionStateListener()
    }

    private fun initConnectionStateListener() {
        val subscription = connectionStateListener.listen()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    when (it.state) {
                        NetworkInfo.State.CONNECTED -> {
                            // Each branch checks that the banner is found before changing it; a
                            // missing banner leaves the event ignored.
                            if (view!!.findViewById<TextView>(R.id.text_connection_status) !=
                                    null) {
                                view!!.findViewById<TextView>(
                                        R.id.text_connection_status).visibility =
                                        View.GONE
                            }
                        }
                        NetworkInfo.State.DISCONNECTED -> {
                            // activity is read once into a local, so the null check and the later
                            // getColor call use the same non-null context.
                            val currentActivity = activity
                            if (currentActivity != null && view!!.findViewById<TextView>(
                                            R.id.text_connection_status) != null) {
                                view!!.findViewById<TextView>(
                                        R.id.text_connection_status).visibility =
                                        View.VISIBLE
                                view!!.findViewById<TextView>(
                                        R.id.text_connection_status).setText(
                                        R.string.connection_state_disconnected)
                                view!!.findViewById<TextView>(
                                        R.id.text_connection_status).setBackgroundColor(
                                        ContextCompat.getColor(
                                                currentActivity.applicationContext,
                                                R.color.version_two_red))
                            }
                        }
                        else -> {}
                    }
                }
        // Registered through BaseFragment's addCreateViewSubscription, the view-level counterpart
        // of the activity's addCreateSubscription.
        addCreateViewSubscription(subscription)
    }

    @LayoutRes abstract fun getLayoutId(): Int

    /**
     * Unlike the activity version, this one takes no background colour and leaves the background
     * unchanged.
     */
    protected fun showLoading() {
        view!!
                .findViewById<ProgressActivity>(R.id.progress_activity)
                .showLoading()
    }

    protected open fun showContent() {
        view!!.findViewById<ProgressActivity>(R.id.progress_activity).showContent()
    }

    protected open fun showEmpty(
            @DrawableRes emptyDrawableRes: Int,
            @StringRes emptyTitle: Int,
            @StringRes emptyDescription: Int
            ) {
        // When the fragment is detached, activity is null and the empty state is not shown.
        activity?.let {
            val emptyDrawable =
                    ContextCompat.getDrawable(it, emptyDrawableRes)
            val heading = getString(emptyTitle)
            val description = getString(emptyDescription)

            view!!.findViewById<ProgressActivity>(R.id.progress_activity).showEmpty(
                    emptyDrawable, heading, description)
        }
    }

    @JvmOverloads
    protected fun showError(
            clickListener: View.OnClickListener = View.OnClickListener {},
            @StringRes errorTitle: Int = R.string.progress_activity_error_title,
            @StringRes errorDescription: Int =
                    R.string.progress_activity_error_description
            ) {
        activity?.let {
            // The drawable is resolved with the host activity, while the strings come from the
            // fragment's getString.
            view!!.findViewById<ProgressActivity>(R.id.progress_activity).showError(
                    ContextCompat.getDrawable(it,
                            R.drawable.drawable_ic_error),
                    getString(errorTitle),
                    getString(errorDescription),
                    getString(R.string.progress_activity_button_text),
                    clickListener)
            hideErrorButton()
        }
    }

    @JvmOverloads
    protected fun showOffline(
            clickListener: View.OnClickListener = View.OnClickListener {}
            ) {
        activity?.let {
            view!!.findViewById<ProgressActivity>(R.id.progress_activity).showError(
                    ContextCompat.getDrawable(it,
                            R.drawable.drawable_ic_network_unavailable),
                    getString(R.string.progress_activity_no_network_title),
                    getString(R.string.progress_activity_no_network_description),
                    getString(R.string.progress_activity_button_text),
                    clickListener)
            hideErrorButton()
        }
    }

    // The error states are shown without the retry button
    private fun hideErrorButton() {
        // The lookup is scoped to the ProgressActivity subtree rather than the whole fragment
        // view.
        view!!.findViewById<ProgressActivity>(R.id.progress_activity)
                .findViewById<Button>(R.id.errorStateButton)
                .visibility = View.GONE
    }
}
