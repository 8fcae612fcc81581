/*
 * Tests the family-members screen from both sides. A doctor opening a patient's page sees the
 * patient's stored children and cannot add one from the menu. Each row launches the child's
 * details or growth chart with the right extras. A patient with no family sees the empty state and
 * adds a member through the new-child dialog. The row appears only once every field is filled. The
 * helpers sign in a new account, open the activity for a uid and role, and collect visible text by
 * walking the view tree.
 */
package com.zentaza.doctalk.common.ped

import android.app.Dialog
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.CompletionInfo
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PedMedicalDetailsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Creates the account, signs in with it and returns its uid, so a test can use the patient's
     * own database path.
     */
    private fun signIn(email: String): String {
        val uid = FirebaseAuth.createUser(email, "secret1").uid
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1")
        idle()
        return uid
    }

    private fun open(patientUid: String, owner: UserType): PedMedicalDetailsActivity {
        val activity = Robolectric.buildActivity(PedMedicalDetailsActivity::class.java,
                PedMedicalDetailsActivity.createIntent(app, patientUid, owner)).setup().get()
        idle()
        return activity
    }

    /**
     * Walks the tree depth-first, so texts come out in layout order. Hidden TextViews are skipped.
     * Buttons and EditTexts are TextViews, so their text is collected too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Exact measure specs give the RecyclerView a real size, so it binds rows before they are
     * read.
     */
    private fun rows(activity: PedMedicalDetailsActivity): RecyclerView =
            activity.findViewById<RecyclerView>(R.id.linked_profile_recycler).apply {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }

    @Test
    fun theDoctorSeesThePatientsFamilyAndOpensAChildsDetailsAndChart() {
        signIn("doctor@example.com")
        FirebaseDatabase.getInstance().reference.child("secondaryProfile/p1/k1").setValue(
                PatientData("Asha Rao", PatientData.Relationship.Daughter.relation, "5 March 2020", PatientData.Sex.Female.sex))
        idle()
        val activity = open("p1", UserType.DOCTOR)

        val menu = PopupMenu(activity, null).menu
        // A doctor gets no options menu: the call returns false and the add-profile item is
        // absent.
        assertFalse(activity.onCreateOptionsMenu(menu))
        assertNull(menu.findItem(R.id.menu_add_profile))

        val row = rows(activity).getChildAt(0)
        // The first two visible texts of a row are the name and the relationship label.
        assertEquals(listOf("Asha Rao", "Daughter"), texts(row).take(2))
        row.findViewById<View>(R.id.text_details).performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(SecondaryProfileDetailsActivity::class.java.name, details.component!!.className)
        // The child travels as JSON text under patientDetails.
        assertTrue(details.getStringExtra("patientDetails")!!.contains("\"name\":\"Asha Rao\""))
        row.findViewById<View>(R.id.text_growth_chart).performClick()
        val chart = shadowOf(app).nextStartedActivity
        assertEquals(PedChartsActivity::class.java.name, chart.component!!.className)
        // The chart opens for the parent patient's uid, not for the child's key.
        assertEquals("p1", chart.getStringExtra(PedChartsActivity.PATIENT_ID_EXTRA))
    }

    @Test
    fun aPatientAddsAFamilyMemberOnceEveryFieldIsGiven() {
        val uid = signIn("patient@example.com")
        val activity = open(uid, UserType.PATIENT)
        // A new patient has no stored family, so the empty-state title shows.
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.ped_medical_details_empty_data_title)))

        shadowOf(activity).clickMenuItem(R.id.menu_add_profile)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<EditText>(R.id.ped_chart_popup_child_dob_edittext).setText("5 March 2020")
        for (id in listOf(R.id.ped_chart_popup_child_gender_actv, R.id.ped_chart_popup_child_rel_actv)) {
            dialog.findViewById<SelectedAutoCompleteTextView>(id).run {
                showDropDown()
                // Position 1 in both drop-downs, which is stored as 2 below.
                onCommitCompletion(CompletionInfo(0, 1, null))
            }
        }
        dialog.findViewById<View>(R.id.ped_chart_popup_next).performClick()
        assertEquals("Please Enter Name", dialog.findViewById<TextInputLayout>(R.id.ped_chart_popup_child_name_til).error.toString())
        // Validation stops the save, so nothing is written while the name is missing.
        assertNull(FirebaseDatabase.valueAt("secondaryProfile/$uid"))

        dialog.findViewById<EditText>(R.id.ped_chart_popup_child_name_edittext).setText("Asha Rao")
        dialog.findViewById<View>(R.id.ped_chart_popup_next).performClick()
        // The write and the list's listener need an idle pass before the row exists.
        idle()
        // The member sits under a generated key and is taken as the map's single value.
        val stored = (FirebaseDatabase.valueAt("secondaryProfile/$uid") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Asha Rao 5 March 2020 2 2", "${stored["name"]} ${stored["dob"]} ${stored["sex"]} ${stored["relationship"]}")
        assertEquals(listOf("Asha Rao", "Daughter"), texts(rows(activity).getChildAt(0)).take(2))
    }
}
