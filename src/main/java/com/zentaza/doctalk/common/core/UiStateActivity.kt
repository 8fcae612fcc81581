/*
 * Hosts a subclass's screen layout inside a shared frame and switches that frame between loading,
 * content, empty, error and offline states through a ProgressActivity view. onCreate sets the
 * frame and inflates the layout from getLayoutId into its ViewStub. It then subscribes to network
 * state changes. The subscription hides a status banner on CONNECTED and shows it in red with a
 * disconnected message on DISCONNECTED. Each show method looks up the ProgressActivity view by id
 * on every call, so none of them may run before onCreate has called setContentView.
 */
package com.zentaza.doctalk.common.core

import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.net.NetworkInfo
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.connectionstatelistener.ConnectionStateListener
import com.vlonjatg.progressactivity.ProgressActivity
import rx.android.schedulers.AndroidSchedulers

abstract class UiStateActivity : BaseActivity() {

  private lateinit var connectionStateListener: ConnectionStateListener

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_ui_state)

    // Both dimensions match the parent, so the inflated screen fills the space the stub held.
    val temp = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    // The layout resource and params must be set before inflate; the stub accepts them only while
    // it is still uninflated.
    findViewById<ViewStub>(R.id.view_stub_layout).setLayoutResource(getLayoutId())
    findViewById<ViewStub>(R.id.view_stub_layout).layoutParams = temp
    // Inflation replaces the stub in its parent with the subclass layout, so this must stay the
    // last of the three lookups. Calling inflate a second time would fail because the stub no
    // longer has a parent.
    findViewById<ViewStub>(R.id.view_stub_layout).inflate()

    connectionStateListener = ConnectionStateListener(applicationContext)
    // Runs after the frame is set, because the callback looks up text_connection_status in that
    // frame.
    initConnectionStateListener()
  }

  private fun initConnectionStateListener() {
    // observeOn moves every state event to the main thread before the callback touches views.
    val subscription = connectionStateListener.listen()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          // Only CONNECTED and DISCONNECTED change the banner. Any other state, such as
          // CONNECTING, leaves the banner as the last event set it.
          when (it.state) {
            NetworkInfo.State.CONNECTED -> {
              findViewById<TextView>(R.id.text_connection_status).visibility =
                  View.GONE
            }
            NetworkInfo.State.DISCONNECTED -> {
              findViewById<TextView>(R.id.text_connection_status).visibility =
                  View.VISIBLE
              findViewById<TextView>(R.id.text_connection_status).setText(
                  R.string.connection_state_disconnected)
              findViewById<TextView>(R.id.text_connection_status).setBackgroundColor(
                  ContextCompat.getColor(this, R.color.version_two_red))
            }
            else -> {}
          }
        }
    // The subscription is handed to BaseActivity's addCreateSubscription rather than kept in a
    // field here.
    addCreateSubscription(subscription)
  }

  /**
   * Subclasses return the layout that fills the stub; it is inflated exactly once, during
   * onCreate.
   */
  @LayoutRes
  abstract fun getLayoutId(): Int

  /**
   * JvmOverloads lets Java callers use showLoading() and get the white default background.
   */
  @JvmOverloads
  open fun showLoading(@ColorRes backgroundColorRes: Int = R.color.white) {
    findViewById<ProgressActivity>(R.id.progress_activity).setBackgroundColor(
        ContextCompat.getColor(this, backgroundColorRes))
    findViewById<ProgressActivity>(R.id.progress_activity).showLoading()
  }

  protected open fun showContent() {
    findViewById<ProgressActivity>(R.id.progress_activity).showContent()
  }

  /**
   * Resource ids are resolved to a drawable and strings here, because ProgressActivity.showEmpty
   * takes objects rather than ids.
   */
  protected open fun showEmpty(
    @DrawableRes emptyDrawableRes: Int,
    @StringRes emptyHeading: Int,
    @StringRes emptyDescription: Int
  ) {
    val emptyDrawable =
      ContextCompat.getDrawable(this, emptyDrawableRes)
    val heading = getString(emptyHeading)
    val description = getString(emptyDescription)

    findViewById<ProgressActivity>(R.id.progress_activity).showEmpty(
        emptyDrawable, heading, description)
  }

  /**
   * The defaults give a generic error title and description and a listener that does nothing.
   */
  @JvmOverloads
  protected fun showError(
    clickListener: View.OnClickListener = View.OnClickListener {},
    @StringRes errorTitle: Int = R.string.progress_activity_error_title,
    @StringRes errorDescription: Int =
    R.string.progress_activity_error_description
  ) {
    val errorDrawable =
      ContextCompat.getDrawable(this, R.drawable.drawable_ic_error)
    val title = getString(errorTitle)
    val description = getString(errorDescription)

    findViewById<ProgressActivity>(R.id.progress_activity).showError(
        errorDrawable, title, description,
        getString(R.string.progress_activity_button_text), clickListener)
    // Runs after showError, so the button it hides is the one showError has just labelled and
    // given the listener.
    hideErrorButton()
  }

  /**
   * Shows the same error screen with the network-unavailable drawable and fixed no-network texts;
   * only the listener can be changed.
   */
  @JvmOverloads
  protected fun showOffline(
    clickListener: View.OnClickListener = View.OnClickListener {}
  ) {
    val errorDrawable =
      ContextCompat.getDrawable(this,
          R.drawable.drawable_ic_network_unavailable)
    val title = getString(R.string.progress_activity_no_network_title)
    val description =
      getString(R.string.progress_activity_no_network_description)

    findViewById<ProgressActivity>(R.id.progress_activity).showError(
        errorDrawable, title, description,
        getString(R.string.progress_activity_button_text), clickListener)
    hideErrorButton()
  }

  // The error states are shown without the retry button
  private fun hideErrorButton() {
    // The lookup searches the whole window for the button id that ProgressActivity uses for its
    // error screen.
    val errorStateButton = findViewById<Button>(R.id.errorStateButton)
    errorStateButton.visibility = View.GONE
  }
}
