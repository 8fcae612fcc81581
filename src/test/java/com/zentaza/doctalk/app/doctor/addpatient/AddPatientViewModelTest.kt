package com.zentaza.doctalk.app.doctor.addpatient

import com.zentaza.doctalk.app.doctor.addpatient.AddPatientViewModel.Companion.discountedFee
import com.zentaza.doctalk.app.doctor.addpatient.AddPatientViewModel.Companion.validate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AddPatientViewModelTest {

    @Test
    fun feePlansChargeAllMonthsAt100Or85Or75PerCentRoundedDown() {
        assertEquals(500L, discountedFee(500, 1))
        assertEquals(1275L, discountedFee(500, 3))
        assertEquals(4500L, discountedFee(500, 12))
        assertEquals(849L, discountedFee(333, 3))
        // "Yes" without a plan picked sends the fee alone; no cash subscription sends nothing
        assertEquals(500L, discountedFee(500, null))
        assertNull(discountedFee(null, null))
    }

    @Test
    fun aNameAndATenDigitMobileNumberAreNeeded() {
        assertTrue(validate("  ", "9876543210") is AddPatientViewModel.InvalidInput.InvalidName)
        assertTrue(validate("Asha", "987654321") is AddPatientViewModel.InvalidInput.InvalidMobile)
        assertTrue(validate("Asha", "98765 43210") is AddPatientViewModel.InvalidInput.InvalidMobile)
        assertNull(validate("Asha", "9876543210"))
    }
}
