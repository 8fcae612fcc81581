/*
 * Lets the doctor view and change the receptionist's mobile number. fetchPhoneNumber reads the
 * stored number through DetailsModel, fills the field and attaches the text watcher once. Editing
 * then enables the submit button, and updatePhoneNumber checks the length, writes the number and
 * closes the screen on success. The button moves between two states, gray and disabled or
 * primary-colored and enabled, and the fetch callback, the text watcher and the save callback each
 * set it.
 */
package com.zentaza.doctalk.app.doctor.appointmentnumber;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;

import com.zentaza.doctalk.app.doctor.R;
import com.zentaza.doctalk.app.doctor.common.DetailsModel;
import com.zentaza.doctalk.common.core.BaseActivity;

public class AppointmentNumberActivity extends BaseActivity {
    private TextInputLayout textInputLayoutPhone;
    private TextInputEditText textInputEditTextPhone;
    private Button buttonSubmit;
    /**
     * Number saved successfully from this screen, or null before any save. The fetch listener
     * compares incoming values with it so that the echo of its own write leaves the button
     * disabled.
     */
    private String setNumber = null;
    /**
     * Guards against adding a second TextWatcher when the value listener fires again after a
     * remote change or after our own save.
     */
    private boolean phoneInputListenerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_number);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        textInputLayoutPhone = findViewById(R.id.apptnumber_phone_til);
        textInputEditTextPhone = findViewById(R.id.apptnumber_phone_iet);
        buttonSubmit = findViewById(R.id.apptnumber_submit);
        // Submit starts disabled until either nothing is stored or the user edits the field.
        buttonSubmit.setBackgroundColor(Color.GRAY);
        buttonSubmit.setEnabled(false);
        fetchPhoneNumber();
        buttonSubmit.setOnClickListener(view -> updatePhoneNumber());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean implemented;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                implemented = true;
                break;
            default:
                implemented = super.onOptionsItemSelected(item);
        }
        return implemented;
    }

    private void updatePhoneNumber() {
        String numberToSet = textInputEditTextPhone.getText().toString();
        // Counts characters, not digits: "12345" is rejected, while any text of 10 or more
        // characters, such as "1234567890", is sent.
        if (numberToSet.length() < 10) {
            textInputLayoutPhone.setErrorEnabled(true);
            textInputLayoutPhone.setError("Please Enter a Valid Phone Number");
        } else {
            showProgressDialog("Updating");
            // The number is written exactly as typed; the "+91" stripped on load is not added
            // back.
            addCreateSubscription(
                    DetailsModel.INSTANCE.updateReceptionistMobileNumber(getUid(), numberToSet)
                            .subscribe(isSuccessful -> {
                                        hideProgressDialog();
                                        if (isSuccessful) {
                                            buttonSubmit.setBackgroundColor(Color.GRAY);
                                            buttonSubmit.setEnabled(false);
                                            showToast("Phone Number updated successfully");
                                            setNumber = numberToSet;
                                            dismissKeyboard();
                                            // Closing only on success keeps the screen open with
                                            // the typed text after a failure, so the user can
                                            // retry.
                                            AppointmentNumberActivity.this.finish();
                                        }
                                    },
                                    throwable -> {
                                        hideProgressDialog();
                                        //noinspection ConstantConditions
                                        new AlertDialog.Builder(this)
                                                .setMessage(throwable.getMessage())
                                                .setPositiveButton("Ok", null)
                                                .create()
                                                .show();
                                    })
            );
        }
    }

    private void fetchPhoneNumber() {
        addCreateSubscription(DetailsModel.INSTANCE.fetchReceptionistMobileNumber(getUid())
                .subscribe(phoneNumber -> {
                    // fetchReceptionistMobileNumber emits null when the receptionist node does not
                    // exist; an empty string lets the code below treat that as "not set".
                    if (phoneNumber == null) {
                        phoneNumber = "";
                    }
                    // Removes every "+91" in the text, for example "+911234567890" becomes
                    // "1234567890", so the field shows the local part.
                    phoneNumber = phoneNumber.replace("+91", "");
                    textInputEditTextPhone.setText(phoneNumber);

                    // The listener is attached only after the first setText, and only once. That
                    // way, loading the stored number does not itself enable the button.
                    if (!phoneInputListenerAdded) {
                        setupPhoneInputListener();
                        phoneInputListenerAdded = true;
                    }
                    // With no stored number the button is enabled right away, because the user has
                    // nothing to edit away from before saving.
                    if (phoneNumber.isEmpty()) {
                        buttonSubmit.setBackgroundColor(ContextCompat.getColor(this, R.color.version_two_primary));
                        buttonSubmit.setEnabled(true);
                    }
                    if (setNumber != null) {
                        if (phoneNumber.equalsIgnoreCase(setNumber)) {
                            buttonSubmit.setBackgroundColor(Color.GRAY);
                            buttonSubmit.setEnabled(false);
                        }
                    }
                }, throwable -> new AlertDialog.Builder(this)
                        .setMessage(throwable.getMessage())
                        .setPositiveButton("Ok", null)
                        .create()
                        .show())
        );
    }

    private void setupPhoneInputListener() {
        textInputEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears a length error left by updatePhoneNumber, so the message
                // disappears as soon as the user starts correcting.
                textInputLayoutPhone.setError("");
                textInputLayoutPhone.setErrorEnabled(false);
                buttonSubmit.setBackgroundColor(ContextCompat.getColor(AppointmentNumberActivity.this,
                        R.color.version_two_primary));
                buttonSubmit.setEnabled(true);
                // Enabling first and then disabling on empty means clearing the field fully is the
                // only edit that leaves submit off.
                if (textInputEditTextPhone.getText().toString().isEmpty()){
                    buttonSubmit.setBackgroundColor(Color.GRAY);
                    buttonSubmit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
