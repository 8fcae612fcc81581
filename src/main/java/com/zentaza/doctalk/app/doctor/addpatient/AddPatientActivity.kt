/*
 * Lets a doctor add a patient by name, mobile number and country code, with an optional cash
 * subscription plan priced from the per-month fee passed in the launching Intent. onCreate reads
 * that fee, sets up the views, builds the view model, and then wires the add button. Each click
 * becomes an AddPatient intent built from the current form and goes through the view model's bind
 * transformer. The resulting UI states drive the progress dialog, field errors, snackbars and, on
 * success, an analytics event, a toast and finish. doctorFee is shared by plan pricing, section
 * visibility and intent building.
 */
package com.zentaza.doctalk.app.doctor.addpatient

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.analytics.AnalyticsManager
import com.zentaza.doctalk.app.doctor.repos.auth.AuthRepository
import com.zentaza.doctalk.app.doctor.repos.auth.FirebaseAuthService
import com.zentaza.doctalk.app.doctor.repos.doctors.ConnectPatientService
import com.zentaza.doctalk.app.doctor.repos.doctors.DoctorRepository
import com.zentaza.doctalk.common.core.BaseActivity
import com.zentaza.doctalk.common.uielements.CountryCodesAdapter
import com.google.firebase.auth.FirebaseAuth
import com.jakewharton.rxbinding2.view.clicks

import io.reactivex.android.schedulers.AndroidSchedulers

class AddPatientActivity : BaseActivity() {

    /**
     * Per-month fee from the Intent; 0 (also the value when the extra is absent) hides every cash
     * subscription control.
     */
    private var doctorFee = 0L

    private lateinit var addPatientViewModel: AddPatientViewModel

    companion object {
        private const val EXTRA_DOCTOR_FEE = "EXTRA_DOCTOR_FEE"

        @JvmStatic
        fun createIntent(context: Context, fee: Long): Intent {
            // Use this factory so the fee travels under the private extra key that onCreate reads
            // back.
            return Intent(context, AddPatientActivity::class.java).apply {
                putExtra(EXTRA_DOCTOR_FEE, fee)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_patient)

        // Must be read before initViews, which uses the fee to choose what to show and to price
        // the plans.
        doctorFee = intent.getLongExtra(EXTRA_DOCTOR_FEE, 0L)

        initViews()
        // Must run before initRxViewBindings, which uses the lateinit view model; reversing them
        // throws on first access.
        initViewModel()
        initRxViewBindings()
    }

    private fun initRxViewBindings() {
        // Each click is mapped to an intent right away, so the form values are read as they stand
        // at the moment of the click.
        val addPatientUiEvents = findViewById<Button>(
            R.id.button_add_patient)
            .clicks()
            .map { toAddPatient() }

        // Observing on the main thread lets every state handler below touch views no matter which
        // thread the view model emits on.
        addCreateSubscription(addPatientUiEvents
            .compose(addPatientViewModel.bind())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    is AddPatientUiState.InitialState -> Unit
                    is AddPatientUiState.Loading -> loadingUiState()
                    is AddPatientUiState.ValidationError -> validationErrorUiState(it.message)
                    is AddPatientUiState.Error -> errorUiState()
                    is AddPatientUiState.InvalidName -> invalidNameUiState(it.message)
                    is AddPatientUiState.InvalidMobile -> invalidMobileUiState(it.message)
                    is AddPatientUiState.PatientAdded -> patientAddedUiState()
                }
            })
    }

    private fun validationErrorUiState(message: String?) {
        dismissKeyboard()
        hideProgressDialog()
        // The keyboard and the dialog are cleared even when there is no message; the snackbar is
        // shown only for a non-null message.
        message?.let { showSnackBar(message) }
    }

    private fun patientAddedUiState() {
        // This is read before finish(), so the analytics event records what the form showed on
        // success.
        val paying = findViewById<RadioGroup>(R.id.radio_group_cash_subscription)
            .checkedRadioButtonId == R.id.radio_button_cash_yes
        
        AnalyticsManager.client.logEvent(
            AnalyticsManager.EventType.ADD_PATIENT_SUCCESS,
            mapOf(
                "patientName" to findViewById<EditText>(R.id.edit_text_patient_name).text.toString(),
                "mobileNumber" to findViewById<EditText>(R.id.edit_text_patient_mobile).text.toString(),
                "paying" to paying
            )
        )
        hideProgressDialog()
        showToast(getString(R.string.add_patient_success_toast))
        finish()
    }

    private fun invalidMobileUiState(message: String?) {
        // This only marks the field with an error and leaves any progress dialog as it is.
        findViewById<EditText>(R.id.edit_text_patient_mobile).error = message
    }

    private fun invalidNameUiState(message: String?) {
        findViewById<EditText>(R.id.edit_text_patient_name).error = message
    }

    private fun errorUiState() {
        hideProgressDialog()
        dismissKeyboard()
        showSnackBar(getString(R.string.api_error_message))
    }

    private fun loadingUiState() {
        showProgressDialog(getString(R.string.add_patient_loading_message))
    }

    private fun initViewModel() {
        val service = RetrofitProvider.provide(applicationContext)
            .create(ConnectPatientService::class.java)
        val authService = FirebaseAuthService(FirebaseAuth.getInstance())
        
        addPatientViewModel = AddPatientViewModel(
            doctorRepository = DoctorRepository(service),
            authRepository = AuthRepository(authService)
        )
    }

    private fun initViews() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With no fee, the subscription question and the plan list are hidden entirely; otherwise
        // only the plan list starts hidden, until "yes" is tapped.
        if (doctorFee == 0L) {
            findViewById<RadioGroup>(R.id.radio_group_cash_plan).visibility = View.GONE
            findViewById<RadioGroup>(R.id.radio_group_cash_subscription).visibility = View.GONE
            findViewById<TextView>(R.id.text_cash_subscription_question).visibility = View.GONE
            findViewById<TextView>(R.id.text_cash_plan_title).visibility = View.GONE
        } else {
            findViewById<RadioGroup>(R.id.radio_group_cash_plan).visibility = View.GONE
            findViewById<TextView>(R.id.text_cash_plan_title).visibility = View.GONE

            findViewById<RadioButton>(R.id.radio_button_cash_yes).setOnClickListener {
                findViewById<RadioGroup>(R.id.radio_group_cash_plan).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_cash_plan_title).visibility = View.VISIBLE
            }

            findViewById<RadioButton>(R.id.radio_button_cash_no).setOnClickListener {
                findViewById<TextView>(R.id.text_cash_plan_title).visibility = View.GONE
                findViewById<RadioGroup>(R.id.radio_group_cash_plan).visibility = View.GONE
            }

            val oneMonthDiscount = 100L
            // Fees use integer math and truncate. For a fee of 500, the plans show 500,
            // 1500*85/100 = 1275 and 6000*75/100 = 4500. For a fee of 7, three months is 21*85/100
            // = 17.
            val oneMonthFee = (doctorFee * oneMonthDiscount) / 100

            val threeMonthDiscount = 85
            val totalThree = 3 * doctorFee
            val threeMonthFee = (totalThree * threeMonthDiscount) / 100

            val twelveMonthDiscount = 75
            val totalTwelve = 12 * doctorFee
            val twelveMonthFee = (totalTwelve * twelveMonthDiscount) / 100

            val oneMonthCashPlan = findViewById<RadioButton>(R.id.radio_button_one_month)
            oneMonthCashPlan.text = String.format(getString(R.string.add_patient_cash_one_month, "$oneMonthFee"))

            val threeMonthCashPlan = findViewById<RadioButton>(R.id.radio_button_three_months)
            threeMonthCashPlan.text = String.format(getString(R.string.add_patient_cash_three_months, "$threeMonthFee"))

            val twelveMonthCashPlan = findViewById<RadioButton>(R.id.radio_button_twelve_months)
            twelveMonthCashPlan.text = String.format(getString(R.string.add_patient_cash_twelve_months, "$twelveMonthFee"))
        }

        initCountryCodeSpinner()
    }

    private fun initCountryCodeSpinner() {
        // Sort the country codes in ascending order
        // The default country code is that of India, so set India as the selected Item in the Spinner
        val countryCodes = resources.getStringArray(R.array.sign_up_country_codes)
            .asList()
            .sorted()

        // Init the Spinner
        val adapter = CountryCodesAdapter(
            this,
            ArrayList(countryCodes)
        )
        // The adapter is attached before the default is looked up, and the same Spinner gets both
        // the adapter and the selection.
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        findViewById<Spinner>(R.id.spinner_country_codes).adapter = adapter

        val theDefaultCountryCode = "India (+91)"
        // The position is found by an exact string match against the sorted list, so this text
        // must match an entry in the array exactly.
        val defaultCountryCodePosition = adapter.getPosition(theDefaultCountryCode)
        findViewById<Spinner>(R.id.spinner_country_codes).setSelection(defaultCountryCodePosition)
    }

    private fun toAddPatient(): AddPatientUiIntent.AddPatient {
        var paidSubscriptionMonths: Int? = null
        var paidSubscriptionFee: Long? = null

        if (findViewById<RadioGroup>(R.id.radio_group_cash_subscription)
                .checkedRadioButtonId == R.id.radio_button_cash_yes) {
            // The per-month doctorFee is sent here, not the discounted plan price shown on screen.
            // If "yes" is checked but no plan is chosen, months stays null while the fee is set.
            paidSubscriptionFee = doctorFee
            when (findViewById<RadioGroup>(R.id.radio_group_cash_plan)
                .checkedRadioButtonId) {
                R.id.radio_button_one_month -> paidSubscriptionMonths = 1
                R.id.radio_button_three_months -> paidSubscriptionMonths = 3
                R.id.radio_button_twelve_months -> paidSubscriptionMonths = 12
            }
        }

        val countryCodePattern = CountryCodesAdapter.countryCodePattern
        // The pattern is run against the spinner's displayed text, and the first match becomes the
        // country code.
        val matcher = countryCodePattern.matcher(findViewById<Spinner>(R.id.spinner_country_codes).selectedItem.toString())

        // If the pattern finds nothing, an empty country code is sent.
        var code = ""
        if (matcher.find()) {
            code = matcher.group()
        }

        return AddPatientUiIntent.AddPatient(
            findViewById<EditText>(R.id.edit_text_patient_name).text.toString(),
            findViewById<EditText>(R.id.edit_text_patient_mobile).text.toString(),
            code,
            paidSubscriptionFee,
            paidSubscriptionMonths,
            uid
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up arrow behaves the same as the system back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
