/*
 * Seeds Firestore reviews for a signed-in doctor and for one other doctor, opens ReviewsActivity,
 * and checks the order of the texts it shows. The expected order is day headers newest first, and
 * under each header the review's rating, time and comment, newest first. A review with no rating
 * shows an empty rating text, and the other doctor's review never appears. The helper must run
 * after signInDoctor, because every review is tied to the returned uid.
 */
package com.zentaza.doctalk.app.doctor.reviews

import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.shownTexts
import com.zentaza.doctalk.app.doctor.signInDoctor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ReviewsActivityTest {

    /**
     * Writes one review document whose patient and record ids come from its id, so "r1" gets "pr1"
     * and "mr1". createdAt is the local date-time taken in the system zone and turned into a Date.
     * The "rating" key is added only when rating is non-null, so a null rating leaves the field
     * out of the document.
     */
    private fun review(id: String, doctorUid: String, rating: Int?, comment: String, at: LocalDateTime) {
        FirebaseFirestore.getInstance().collection("reviews").document(id).set(mapOf(
                "doctorUid" to doctorUid, "patientUid" to "p$id", "medicalRecordUid" to "m$id",
                "comment" to comment, "createdAt" to Date(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()))
                + listOfNotNull(rating?.let { "rating" to it }))
    }

    @Test
    fun listsTheDoctorsReviewsNewestFirstUnderTheirDates() {
        val uid = signInDoctor()
        review("r1", uid, 5, "Listened well", LocalDateTime.of(2024, 3, 5, 10, 0))
        review("r2", uid, 2, "Kept me waiting", LocalDateTime.of(2024, 3, 7, 14, 5))
        // This review falls in time between the doctor's own reviews, so its absence shows the
        // list filters by doctorUid and not only by date.
        review("r3", "anotherDoctor", 1, "Not mine", LocalDateTime.of(2024, 3, 6, 9, 0))
        review("r4", uid, null, "No rating given", LocalDateTime.of(2024, 3, 6, 8, 0))
        review("r5", uid, 4, "Clear advice", LocalDateTime.of(2024, 3, 7, 9, 30))

        val activity = Robolectric.buildActivity(ReviewsActivity::class.java,
                ReviewsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get()
        // The oldest comment is awaited because the expected order places it last.
        idleUntil { activity.shownTexts().contains("Listened well") }

        // The slice from the first header to the oldest comment ignores any other text on the
        // screen.
        val texts = activity.shownTexts()
        // two reviews of one day under one header
        assertEquals(listOf("07 March, 2024", "2", "02:05 PM", "Kept me waiting", "4", "09:30 AM", "Clear advice",
                "06 March, 2024", "", "08:00 AM", "No rating given",
                "05 March, 2024", "5", "10:00 AM", "Listened well"),
                texts.subList(texts.indexOf("07 March, 2024"), texts.indexOf("Listened well") + 1))
        assertTrue("Not mine" !in texts)
    }
}
