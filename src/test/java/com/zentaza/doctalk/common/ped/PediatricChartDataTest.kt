/*
 * Checks the shape of the reference tables in PediatricChartData. Each table maps an age to a row
 * of seven values. The key grids, row widths and ordering are checked across every table. The
 * girls' head-circumference table is then checked against the limits its chart labels.
 */
package com.zentaza.doctalk.common.ped

import com.zentaza.doctalk.common.ped.PediatricChartData.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PediatricChartDataTest {

    @Test
    fun everyTableHoldsItsAgeGridWithSevenRisingValuesARow() {
        val over5 = listOf(getBoysHT5TO18Data(), getBoysWT5TO18Data(), getBoysBMI5TO18Data(),
                getGirlsHT5TO18Data(), getGirlsWT5TO18Data(), getGirlsBMI5TO18Data())
        val under5 = listOf(getBoysHT0TO5Data(), getBoysWT0TO5Data(), getBoysBMI0TO5Data(),
                getGirlsHT0TO5Data(), getGirlsWT0TO5Data(), getGirlsBMI0TO5Data())
        // Keys run from 5.0 to 18.0 in steps of 0.5 for the older tables, and 0, 2, ..., 60 for
        // the younger ones. Head circumference has every whole number from 0 to 60.
        over5.forEach { assertEquals((10..36).map { it / 2.0 }, it.keys.toList()) }
        under5.forEach { assertEquals((0..60 step 2).map { it.toDouble() }, it.keys.toList()) }
        listOf(getBoysHC0TO5Data(), getGirlsHC0TO5Data()).forEach { assertEquals((0..60).map { it.toDouble() }, it.keys.toList()) }

        for (row in (over5 + under5 + getBoysHC0TO5Data() + getGirlsHC0TO5Data()).flatMap { it.values }) {
            assertEquals(7, row.size)
            // Values rise strictly across a row, so every column stays above the one before it.
            assertTrue(row.toString(), row.zipWithNext().all { (low, high) -> low < high })
        }
    }

    @Test
    fun theGirlsHeadCircumferenceCurvesRunBetweenTheChartsLimitLines() {
        // The chart labels the 99th percentile at 54 cm and the 1st at 46 cm, where the curves end at 60 months.
        val rows = getGirlsHC0TO5Data().values
        assertTrue(rows.all { it.last() <= 54.0 })
        assertTrue(rows.last().first() >= 46.0)
        // Each percentile grows with age.
        for (column in 0 until 7) assertTrue(rows.map { it[column] }.zipWithNext().all { (younger, older) -> younger <= older })
    }
}
