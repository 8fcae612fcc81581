/*
 * Shows a splash screen while Gandalf checks whether this app build may run, then routes the
 * outcome. A required update, an optional update or an alert opens a Gandalf dialog, while "no
 * action" or continuing past a dialog opens the entry screen. Every dialog call reuses the Gandalf
 * instance fetched in onCreate, so the callbacks rely on onCreate having run first.
 */
package com.zentaza.doctalk.app.doctor.splash

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.onboarding.EntryActivity
import io.github.btkelly.gandalf.Gandalf
import io.github.btkelly.gandalf.GandalfCallback
import io.github.btkelly.gandalf.models.Alert
import io.github.btkelly.gandalf.models.OptionalUpdate
import io.github.btkelly.gandalf.models.RequiredUpdate
import io.github.btkelly.gandalf.utils.BootstrapDialogUtil

class SplashActivity : AppCompatActivity(), GandalfCallback, BootstrapDialogUtil.BootstrapDialogListener {
    private lateinit var gandalf: Gandalf

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)


        gandalf = Gandalf.get()
        gandalf.shallIPass(this)
    }

    override fun onRequiredUpdate(requiredUpdate: RequiredUpdate) {
        // No listener is passed here, unlike the optional and alert dialogs, so this path does not
        // lead to youShallPass.
        BootstrapDialogUtil.showRequiredUpdateDialog(this, gandalf, requiredUpdate)
    }

    override fun onOptionalUpdate(optionalUpdate: OptionalUpdate) {
        BootstrapDialogUtil.showOptionalUpdateDialog(this, gandalf, optionalUpdate, this)
    }

    override fun onAlert(alert: Alert) {
        BootstrapDialogUtil.showAlertDialog(this, gandalf, alert, this)
    }

    override fun onNoActionRequired() {
        youShallPass()
    }

    override fun continueLoading() {
        youShallPass()
    }

    /**
     * Finishing the splash removes it from the back stack, so pressing back from the entry screen
     * does not return here.
     */
    private fun youShallPass(){
        startActivity(EntryActivity.createIntent(this))
        finish()
    }
}
