/*
 * Shows the support screen, where each of its two buttons first logs an analytics event and then
 * acts. The chat button opens the message list through AnalyticsManager's client. The email button
 * opens an email composer addressed to the help address, with the user's uid in the subject, or
 * shows a long toast with that address when no app can take the intent. The action bar's up arrow
 * is routed to the back action.
 */
package com.zentaza.doctalk.app.doctor.support;

import android.support.v7.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.zentaza.doctalk.app.doctor.R;
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager;
import com.zentaza.doctalk.common.core.BaseActivity;

public class SupportActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        final ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.button_support_chat).setOnClickListener((v) -> {
            startIntercomChat();
        });
        findViewById(R.id.button_support_email).setOnClickListener((v) -> {
            composeEmail();
        });
    }

    public void composeEmail() {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.EMAIL_SUPPORT_CLICKED);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.help_emailaddress) });
        // The subject is the help subject string upper-cased, then a space, then the value of
        // getUid().
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_subjecttext).toUpperCase() + " " + getUid());
        // resolveActivity returns null when no installed activity handles the intent, and calling
        // startActivity then would throw ActivityNotFoundException, so the toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            showToast("You don't have a supported email app. Please reach out to us at " + getString(R.string.help_emailaddress), Toast.LENGTH_LONG);
        }
    }

    public void startIntercomChat() {
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.CHAT_SUPPORT_CLICKED);
        AnalyticsManager.client.displayMsgList();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here and returns true; every other item returns whatever the superclass
        // reports.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
