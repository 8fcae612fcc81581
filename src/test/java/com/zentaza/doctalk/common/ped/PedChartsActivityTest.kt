package com.zentaza.doctalk.common.ped

import android.app.Dialog
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.inputmethod.CompletionInfo
import android.widget.EditText
import android.widget.Spinner
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PedChartsActivityTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun signIn() {
        FirebaseAuth.createUser("doctor@example.com", "secret1")
        FirebaseAuth.getInstance().signInWithEmailAndPassword("doctor@example.com", "secret1")
        idle()
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog() as Dialog

    /** Picks the entry at [position] of the drop-down, as a tap on it does. */
    private fun pick(id: Int, position: Int) = dialog().findViewById<SelectedAutoCompleteTextView>(id).run {
        showDropDown()
        onCommitCompletion(CompletionInfo(0, position, null))
    }

    private fun type(id: Int, text: String) = dialog().findViewById<EditText>(id).setText(text)

    private fun addPoint(months: Int, years: Int, height: String, weight: String, headCirc: String?) {
        dialog().findViewById<Spinner>(R.id.ped_chart_popup_child_age_months_spinner).setSelection(months)
        dialog().findViewById<Spinner>(R.id.ped_chart_popup_child_age_years_spinner).setSelection(years)
        type(R.id.ped_chart_popup_child_height_edittext, height)
        type(R.id.ped_chart_popup_child_weight_edittext, weight)
        headCirc?.let { type(R.id.ped_chart_popup_child_headcirc_edittext, it) }
        dialog().findViewById<android.view.View>(R.id.ped_chart_popup_calculate).performClick()
        idle()
    }

    private fun LineChart.patientLine() = data.dataSets[0] as LineDataSet

    @Test
    fun addsAChildAndChartsEachPointAtItsAgeAgainstTheGirlsTables() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), PedChartsActivity::class.java)
                .putExtra(PedChartsActivity.PATIENT_ID_EXTRA, "p1")
        val activity = Robolectric.buildActivity(PedChartsActivity::class.java, intent).setup().get()
        idle()

        // No child yet: the new-child dialog asks for every field, the name last.
        type(R.id.ped_chart_popup_child_dob_edittext, "5 March 2020")
        pick(R.id.ped_chart_popup_child_gender_actv, 1)
        pick(R.id.ped_chart_popup_child_rel_actv, 1)
        dialog().findViewById<android.view.View>(R.id.ped_chart_popup_next).performClick()
        assertEquals("Please Enter Name",
                dialog().findViewById<android.support.design.widget.TextInputLayout>(R.id.ped_chart_popup_child_name_til).error.toString())
        type(R.id.ped_chart_popup_child_name_edittext, "Asha Rao")
        dialog().findViewById<android.view.View>(R.id.ped_chart_popup_next).performClick()

        addPoint(3, 0, "61", "5.8", "39.5")
        val stored = (FirebaseDatabase.valueAt("secondaryProfile/p1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Asha Rao 2 2", "${stored["name"]} ${stored["sex"]} ${stored["relationship"]}")
        val point = (stored["pediatricPatientDataPoints"] as List<*>).single() as Map<*, *>
        assertEquals(90, (point["age"] as Number).toInt())
        assertEquals(5.8 / (0.61 * 0.61), (point["BMI"] as Number).toDouble(), 1e-9)
        assertTrue(dialog().findViewById<android.widget.TextView>(android.R.id.message).text
                .contains("Head Circumference: 25 - 50 percentile"))

        // 3 months is charted at 3 months, with the head-circumference tab of an infant.
        val chart = activity.findViewById<LineChart>(R.id.ped_chart)
        val tabs = activity.findViewById<TabLayout>(R.id.ped_tabs)
        assertEquals(4, tabs.tabCount)
        assertEquals(2.96f, chart.patientLine().values.single().x, 0.01f)
        tabs.getTabAt(3)!!.select()
        assertEquals(listOf(33.8f, 39.5f), listOf((chart.data.dataSets[7] as LineDataSet).values[0].y, chart.patientLine().values[0].y))

        shadowOf(activity).clickMenuItem(R.id.menu_add_growth_data)
        addPoint(2, 1, "75", "9.4", "45.4")
        assertEquals(listOf(2.96f, 13.97f), chart.patientLine().values.map { it.x }, 0.01f)

        shadowOf(activity).clickMenuItem(R.id.menu_add_growth_data)
        addPoint(0, 6, "115", "20", null)
        // From 6 years on the child is charted in years against the girls' 5-18 tables.
        assertEquals(3, tabs.tabCount)
        assertEquals(listOf(0.247f, 1.164f, 6.0f), chart.patientLine().values.map { it.x }, 0.01f)
        assertEquals(PediatricChartData.getGirlsHT5TO18Data().values.first()[0].toFloat(),
                (chart.data.dataSets[7] as LineDataSet).values[0].y)
    }

    private fun assertEquals(expected: List<Float>, actual: List<Float>, delta: Float) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, delta) }
    }
}


