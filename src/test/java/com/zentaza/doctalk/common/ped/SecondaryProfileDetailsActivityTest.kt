/*
 * Opens the child-details screen with the child passed as Gson JSON, the way the family list
 * passes it, and checks each field's text. The GrandDaughter relationship shows as the single-word
 * label Granddaughter. A health history that was never set falls back to Not specified. The
 * child's name becomes the action-bar title, with Up navigation turned on.
 */
package com.zentaza.doctalk.common.ped

import android.content.Intent
import android.support.v7.app.ActionBar
import android.widget.TextView
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.R
import io.intercom.com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecondaryProfileDetailsActivityTest {

    @Test
    fun showsTheChildsDetailsWithTheirFallbacks() {
        signInDoctor()
        val child = PatientData("Asha Rao", PatientData.Relationship.GrandDaughter.relation, "5 March 2020", PatientData.Sex.Female.sex)
        child.allergies = "Peanuts"
        // As the family list builds it.
        val intent = Intent(RuntimeEnvironment.getApplication(), SecondaryProfileDetailsActivity::class.java)
                .putExtra("patientUid", "p1")
                .putExtra("patientDetails", GsonBuilder().create().toJson(child))
        val activity = Robolectric.buildActivity(SecondaryProfileDetailsActivity::class.java, intent).setup().get()

        val shown = listOf(R.id.details_dob, R.id.details_gender, R.id.details_rel_text, R.id.details_allergies, R.id.details_health_history)
                .map { activity.findViewById<TextView>(it).text.toString() }
        // Allergies show as stored, while the unset health history shows the fallback text.
        assertEquals(listOf("5 March 2020", "Female", "Granddaughter", "Peanuts", "Not specified"), shown)
        assertEquals("Asha Rao", activity.supportActionBar!!.title)
        // with the Up arrow
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
    }
}
