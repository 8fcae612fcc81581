/*
 * Exercises the pediatric growth-chart screen through its dialogs, its chart and its private
 * helpers. The helpers all act on the newest dialog. pick commits a drop-down entry as a tap
 * would, and type fills a field. addPoint enters an age, height, weight and optional head
 * circumference, then presses calculate and idles so the database write and chart refresh can
 * land. Tests read the stored child back from the realtime database and inspect the LineChart.
 * Private methods are called by reflection to check age conversion, table choice and percentile
 * rating directly.
 */
package com.zentaza.doctalk.common.ped

import android.app.Dialog
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.inputmethod.CompletionInfo
import android.widget.EditText
import android.widget.Spinner
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineDataSet
import com.google.firebase.database.FirebaseDatabase
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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

    /**
     * Runs every queued main-looper task. Most steps call it so listeners and writes settle before
     * the assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun signIn() {
        // Each test starts with a doctor signed in, and idling lets the sign-in complete before
        // any activity is built.
        signInDoctor()
        idle()
    }

    /**
     * Always the most recently shown dialog, so the helpers follow the flow as one dialog replaces
     * another.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog() as Dialog

    /** Picks the entry at [position] of the drop-down, as a tap on it does. */
    private fun pick(id: Int, position: Int) = dialog().findViewById<SelectedAutoCompleteTextView>(id).run {
        showDropDown()
        // AutoCompleteTextView commits a completion only while its pop-up is showing, so the
        // drop-down must be shown first.
        onCommitCompletion(CompletionInfo(0, position, null))
    }

    private fun type(id: Int, text: String) = dialog().findViewById<EditText>(id).setText(text)

    private fun addPoint(months: Int, years: Int, height: String, weight: String, headCirc: String?) {
        // Spinner positions equal the count, so position 3 means 3 months. The stored age is
        // computed from the months and years together.
        dialog().findViewById<Spinner>(R.id.ped_chart_popup_child_age_months_spinner).setSelection(months)
        dialog().findViewById<Spinner>(R.id.ped_chart_popup_child_age_years_spinner).setSelection(years)
        type(R.id.ped_chart_popup_child_height_edittext, height)
        type(R.id.ped_chart_popup_child_weight_edittext, weight)
        headCirc?.let { type(R.id.ped_chart_popup_child_headcirc_edittext, it) }
        dialog().findViewById<android.view.View>(R.id.ped_chart_popup_calculate).performClick()
        idle()
    }

    /**
     * Index 0 holds the patient's own measurements, and the reference curves follow it.
     */
    private fun LineChart.patientLine() = data.dataSets[0] as LineDataSet

    @Test
    fun addsAChildAndChartsEachPointAtItsAgeAgainstTheGirlsTables() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), PedChartsActivity::class.java)
                .putExtra(PedChartsActivity.PATIENT_ID_EXTRA, "p1")
        val activity = Robolectric.buildActivity(PedChartsActivity::class.java, intent).setup().get()
        idle()

        // No child yet: the new-child dialog asks for every field, the name last.
        type(R.id.ped_chart_popup_child_dob_edittext, "5 March 2020")
        // Position 1 of each drop-down is stored as 2, as the later check shows.
        pick(R.id.ped_chart_popup_child_gender_actv, 1)
        pick(R.id.ped_chart_popup_child_rel_actv, 1)
        // Pressing Next while the name is empty must stop on the name field's error.
        dialog().findViewById<android.view.View>(R.id.ped_chart_popup_next).performClick()
        assertEquals("Please Enter Name",
                dialog().findViewById<android.support.design.widget.TextInputLayout>(R.id.ped_chart_popup_child_name_til).error.toString())
        type(R.id.ped_chart_popup_child_name_edittext, "Asha Rao")
        dialog().findViewById<android.view.View>(R.id.ped_chart_popup_next).performClick()

        // a height of only a decimal point counts as missing
        addPoint(3, 0, ".", "5.8", "39.5")
        assertEquals(activity.getString(R.string.ped_charts_popup_child_height_error),
                dialog().findViewById<EditText>(R.id.ped_chart_popup_child_height_edittext).error.toString())
        addPoint(3, 0, "61", "5.8", "39.5")
        // The child is stored under a generated key, so the map's single value is taken without
        // knowing that key.
        val stored = (FirebaseDatabase.valueAt("secondaryProfile/p1") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("Asha Rao 2 2", "${stored["name"]} ${stored["sex"]} ${stored["relationship"]}")
        val point = (stored["pediatricPatientDataPoints"] as List<*>).single() as Map<*, *>
        // 3 months and 0 years are stored as 90 days.
        assertEquals(90, (point["age"] as Number).toInt())
        // BMI is weight over height in metres squared: 5.8 / (0.61 × 0.61) ≈ 15.59.
        assertEquals(5.8 / (0.61 * 0.61), (point["BMI"] as Number).toDouble(), 1e-9)
        // The result dialog rates the head circumference of 39.5 cm at 90 days.
        assertTrue(dialog().findViewById<android.widget.TextView>(android.R.id.message).text
                .contains("Head Circumference: 25 - 50 percentile"))

        // 3 months is charted at 3 months, with the head-circumference tab of an infant.
        val chart = activity.findViewById<LineChart>(R.id.ped_chart)
        val tabs = activity.findViewById<TabLayout>(R.id.ped_tabs)
        // Under five years there are four tabs, and the fourth is for head circumference.
        assertEquals(4, tabs.tabCount)
        // 90 days is plotted as about 2.96 months on the x axis.
        assertEquals(2.96f, chart.patientLine().values.single().x, 0.01f)
        tabs.getTabAt(3)!!.select()
        // On the head tab, data set 7 starts at its table's first value, and the patient line at
        // the entered 39.5.
        assertEquals(listOf(31.1f, 39.5f), listOf((chart.data.dataSets[7] as LineDataSet).values[0].y, chart.patientLine().values[0].y))

        shadowOf(activity).clickMenuItem(R.id.menu_add_growth_data)
        addPoint(2, 1, "75", "9.4", "45.4")
        // 1 year and 2 months is 425 days, plotted at about 13.97 months.
        assertEquals(listOf(2.96f, 13.97f), chart.patientLine().values.map { it.x }, 0.01f)

        shadowOf(activity).clickMenuItem(R.id.menu_add_growth_data)
        addPoint(0, 6, "115", "20", null)
        // From 6 years on the child is charted in years against the girls' 5-18 tables.
        assertEquals(3, tabs.tabCount)
        // Once the latest point is 2190 days, every point is re-read in years: 90 → 0.247, 425 →
        // 1.164, 2190 → 6.0. The whole line changes units, not just the new point.
        assertEquals(listOf(0.247f, 1.164f, 6.0f), chart.patientLine().values.map { it.x }, 0.01f)
        assertEquals(PediatricChartData.getGirlsHT5TO18Data().values.first()[0].toFloat(),
                (chart.data.dataSets[7] as LineDataSet).values[0].y)
    }

    /** With the new-child dialog cancelled there is no child to add growth data to. */
    @Test
    fun addingGrowthDataBeforeAnyChildDoesNothing() {
        val activity = openCharts()
        // Cancelling the new-child dialog leaves the patient with no child.
        dialog().cancel()
        shadowOf(activity).clickMenuItem(R.id.menu_add_growth_data)
        idle()
        // The menu item must not bring up a dialog, and nothing may be written.
        assertFalse(dialog().isShowing)
        assertNull(FirebaseDatabase.valueAt("secondaryProfile/p1"))
    }

    /**
     * Compares float lists: the sizes must match, then each pair must agree within delta.
     */
    private fun assertEquals(expected: List<Float>, actual: List<Float>, delta: Float) {
        assertEquals(expected.size, actual.size)
        expected.zip(actual).forEach { (e, a) -> assertEquals(e, a, delta) }
    }

    /**
     * One data point per age in days, each with the same fixed measurements, so only age and sex
     * differ between cases.
     */
    private fun child(name: String, sex: PatientData.Sex, vararg ages: Long) =
            PatientData(name, PatientData.Relationship.Son.relation, "1 May 2018", sex.sex).apply {
                pediatricPatientDataPoints = ages.map { days ->
                    PediatricPatientDataPoint().apply { age = days; height = 100.0; weight = 20.0; headCirc = 40.0; BMI = 20.0 }
                }.toMutableList()
            }

    /**
     * Passes the child as Gson JSON under patientDetails. With no child, Gson writes the text
     * null.
     */
    private fun openCharts(selected: PatientData? = null): PedChartsActivity {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), PedChartsActivity::class.java)
                .putExtra(PedChartsActivity.PATIENT_ID_EXTRA, "p1")
                .putExtra("patientDetails", io.intercom.com.google.gson.GsonBuilder().create().toJson(selected))
        return Robolectric.buildActivity(PedChartsActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun thePickerSwitchesBetweenThePatientsChildren() {
        val family = FirebaseDatabase.getInstance().reference.child("secondaryProfile/p1")
        // The first child is six years old (2190 days) and the second is 90 days old.
        family.child("k1").setValue(child("Ravi", PatientData.Sex.Male, 2190))
        family.child("k2").setValue(child("Asha", PatientData.Sex.Female, 90))
        idle()
        val events = mutableListOf<Any>()
        // Collects every RxBus event posted while the activity opens.
        val subscription = com.zentaza.doctalk.common.rx.RxBus.toObserverable().subscribe { events.add(it) }

        val activity = openCharts(child("Asha", PatientData.Sex.Female, 90))
        val picker = activity.findViewById<Spinner>(R.id.ped_charts_spinner)
        val tabs = activity.findViewById<TabLayout>(R.id.ped_tabs)
        assertEquals("Asha", picker.selectedItem.toString())
        assertEquals(4, tabs.tabCount)
        // Opening posts two AddPatientEvents, both for the patient's uid.
        assertEquals(listOf("p1", "p1"), events.map { (it as com.zentaza.doctalk.common.models.AddPatientEvent).uid })
        subscription.unsubscribe()

        // Position 0 is the six-year-old boy, so the chart redraws for a boy over five.
        picker.setSelection(0)
        idle()
        val chart = activity.findViewById<LineChart>(R.id.ped_chart)
        assertEquals(3, tabs.tabCount)
        assertEquals(6.0f, chart.patientLine().values.single().x, 0.01f)
        assertEquals(PediatricChartData.getBoysHT5TO18Data().values.first()[0].toFloat(),
                (chart.data.dataSets[7] as LineDataSet).values[0].y)
    }

    /**
     * Finds a private method by name alone, so single throws if the name is missing or overloaded.
     * Arguments are passed through invoke unchanged and must fit the method's parameter types.
     */
    private fun PedChartsActivity.call(name: String, vararg args: Any?): Any? =
            PedChartsActivity::class.java.declaredMethods.single { it.name == name }
                    .apply { isAccessible = true }.invoke(this, *args)

    @Test
    fun agesAreStoredAsDaysAndReadInMonthsUpToFiveYearsAndInYearsAbove() {
        FirebaseDatabase.getInstance().reference.child("secondaryProfile/p1/k1").setValue(child("Asha", PatientData.Sex.Female))
        val activity = openCharts()
        val stored = listOf(listOf(1, 0, 0), listOf(0, 3, 0), listOf(0, 2, 1), listOf(2, 1, 5))
                .map { (weeks, months, years) -> activity.call("calcAgeInLong", weeks, months, years) as Long }
        // Days are weeks × 7 + months × 30 + years × 365. For example, 2 weeks, 1 month and 5
        // years give 14 + 30 + 1825 = 1869.
        assertEquals(listOf(7L, 90L, 425L, 1869L), stored)

        val infant = child("Asha", PatientData.Sex.Female, 7, 90, 425)
        // While the latest point is under five years, ages read in months: 7 → 0.23, 90 → 2.96,
        // 425 → 13.97.
        assertEquals(listOf(0.23f, 2.96f, 13.97f), stored.take(3).map { activity.call("getAgeValue", infant, it) as Float }, 0.01f)
        val older = child("Asha", PatientData.Sex.Female, 90, 1869)
        // With a latest point of 1869 days, just over five years, the same ages read in years: 90
        // → 0.25, 1869 → 5.12.
        assertEquals(listOf(0.25f, 5.12f), listOf(90L, 1869L).map { activity.call("getAgeValue", older, it) as Float }, 0.01f)
    }

    @Test
    fun theReferenceTableFollowsTheChildsSexAndLatestAge() {
        FirebaseDatabase.getInstance().reference.child("secondaryProfile/p1/k1").setValue(child("Asha", PatientData.Sex.Female))
        val activity = openCharts()
        val chart = activity.findViewById<LineChart>(R.id.ped_chart)
        val cases = listOf(
                Triple(PatientData.Sex.Male, 90L, PediatricChartData.getBoysHT0TO5Data()),
                Triple(PatientData.Sex.Female, 90L, PediatricChartData.getGirlsHT0TO5Data()),
                Triple(PatientData.Sex.Male, 2190L, PediatricChartData.getBoysHT5TO18Data()),
                Triple(PatientData.Sex.Female, 2190L, PediatricChartData.getGirlsHT5TO18Data()))
        for ((sex, age, table) in cases) {
            // The table follows sex and the last point's age: 90 days picks the 0-5 table and 2190
            // days the 5-18 one.
            activity.call("setChartForPatient", child("A", sex, age))
            assertEquals("$sex $age", table.values.first()[0].toFloat(), (chart.data.dataSets[7] as LineDataSet).values[0].y)
        }
        // A head circumference of 40 cm at 3 months rates on the table of the child's sex.
        val point = PediatricPatientDataPoint().apply { age = 90L; headCirc = 40.0 }
        // The same 40 cm at 90 days rates higher on the girls' table than on the boys'.
        assertEquals("50 - 75 percentile", activity.call("getHCPercentile", child("A", PatientData.Sex.Female, 90), point))
        assertEquals("15 - 25 percentile", activity.call("getHCPercentile", child("A", PatientData.Sex.Male, 90), point))
    }
}
