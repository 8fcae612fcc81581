/*
 * Tests the doctor dashboard against seeded Realtime Database and Firestore data. seed() writes
 * the doctor's name, aggregate and monthly stats under stats/<uid>, and five reviews. The first
 * two tests show DoctorDashboardFragment inside a plain AppCompatActivity and read its shown texts
 * or its toast. The third drives DoctorDashboardViewModel directly and rewrites the doctor's
 * feature opt-ins to see which rows each ShowStats state keeps.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import android.support.v7.app.AppCompatActivity
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.broadcastmessage.BroadcastMessageActivity
import com.zentaza.doctalk.app.doctor.clickText
import com.zentaza.doctalk.app.doctor.manageprofile.ManageProfileActivity
import com.zentaza.doctalk.app.doctor.paymentdetails.PaymentDetailsActivity
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsFsDao
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsRepository
import com.zentaza.doctalk.app.doctor.repos.doctorstats.DoctorStatsFsDao
import com.zentaza.doctalk.app.doctor.repos.doctorstats.DoctorStatsRepository
import com.zentaza.doctalk.app.doctor.reviews.ReviewsActivity
import com.zentaza.doctalk.app.doctor.shownTexts
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.app.doctor.support.SupportActivity
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInFsDao
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DoctorDashboardFragmentTest {

    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Stats sit one document per kind and id under the doctor's stats document, for example
     * stats/<uid>/revenue/month.
     */
    private fun stat(uid: String, kind: String, id: String, values: Map<String, Any>) =
            firestore.collection("stats").document(uid).collection(kind).document(id).set(values)

    /** A doctor with ratings (sum 9 of 2, so 4 on average), revenue, records and five reviews, one without a rating. */
    private fun seed(uid: String, ratingCount: Any = 2) {
        val today = LocalDate.now()
        // Monthly documents carry the current month and year, so they count as this month's
        // figures.
        val thisMonth = mapOf("type" to "monthly", "month" to today.monthValue, "year" to today.year)
        FirebaseDatabase.getInstance().reference.child("doctorProfiles/$uid").setValue(mapOf("firstName" to "Asha", "lastName" to "Rao"))
        // Sum 9 over count 2 is 4.5, which the dashboard is expected to show as "4".
        stat(uid, "ratings", "all", mapOf("type" to "aggregate", "sum" to 9, "count" to ratingCount))
        stat(uid, "revenue", "all", mapOf("type" to "aggregate", "total" to 1500))
        stat(uid, "revenue", "month", thisMonth + ("total" to 500))
        stat(uid, "medicalRecords", "all", mapOf("type" to "aggregate", "total" to 7))
        stat(uid, "medicalRecords", "month", thisMonth + ("total" to 2))
        // Index i becomes review r<i>, created i+1 days after the epoch, so r4 (rating 3) is the
        // newest; the null rating leaves the rating field out of r3.
        listOf(5, 2, 1, null, 3).forEachIndexed { day, rating ->
            firestore.collection("reviews").document("r$day").set(mapOf("doctorUid" to uid,
                    "comment" to "Review $day", "createdAt" to Date(86_400_000L * (day + 1))) + listOfNotNull(rating?.let { "rating" to it }))
        }
    }

    private fun showDashboard(): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment at once, so it is showing when the method returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, DoctorDashboardFragment.newInstance()).commitNow()
        return host
    }

    @Test
    fun showsTheStatsAndLatestRatingsAndOpensEachRowsScreen() {
        seed(signInDoctor())
        val host = showDashboard()
        // Waits until the all-time revenue text is shown before reading the screen.
        idleUntil { host.shownTexts().contains("₹1500") }

        val texts = host.shownTexts()
        assertEquals(listOf("Hello, Dr. Asha Rao", "Support"), texts.subList(0, 2))
        // the rating, the latest ratings, revenue in all and this month, records in all and this month
        assertEquals(listOf("4", "3", "1", "All reviews", "₹1500", "₹500", "Billing history", "7", "2"),
                texts.subList(texts.indexOf("4"), texts.indexOf("2") + 1))

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Each row label must start its own screen; nextStartedActivity takes one started intent
        // per click.
        mapOf("Support" to SupportActivity::class.java, "Manage your profile" to ManageProfileActivity::class.java,
                "Broadcast a message" to BroadcastMessageActivity::class.java, "All reviews" to ReviewsActivity::class.java,
                "Billing history" to PaymentDetailsActivity::class.java).forEach { (row, screen) ->
            host.window.decorView.clickText(row)
            assertEquals(screen.name, app.nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun saysTheDataMightBeStaleWhenAStatCannotBeRead() {
        // A string where a number count is expected makes the rating stat unreadable, which must
        // produce the stale-data toast.
        seed(signInDoctor(), ratingCount = "two")
        showDashboard()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Unable to get your complete stats. Data might be stale.", ShadowToast.getTextOfLatestToast())
    }

    /** One dashboard follows the doctor's opt-ins as they change. */
    @Test
    fun leavesOutTheRowsTheDoctorHasNotOptedInto() {
        val uid = signInDoctor()
        seed(uid)
        val viewModel = DoctorDashboardViewModel(DoctorFeatureOptInRepository(DoctorFeatureOptInFsDao(firestore)),
                DoctorProfileRepository(FirebaseDatabase.getInstance().reference, ProfileModel.INSTANCE),
                DoctorStatsRepository(DoctorStatsFsDao(firestore)), DoctorReviewsRepository(DoctorReviewsFsDao(firestore)))
        val states = mutableListOf<DashboardUiState>()
        // The one GetDoctorStats intent keeps the bound stream live, so later Firestore writes
        // produce new states until dispose.
        val subscription = Observable.just<DashboardUiIntent>(DashboardUiIntent.GetDoctorStats(uid))
                .compose(viewModel.bind()).subscribe { states.add(it) }
        // Row types of the latest state, by simple class name; null while that state is not
        // ShowStats.
        fun rows() = (states.last() as? DashboardUiState.ShowStats)?.uiModels?.map { it::class.java.simpleName }?.toSet()
        // These three rows show whatever the opt-ins say.
        val always = setOf("HeaderItem", "ProfileItem", "BroadcastMessageItem")
        // Writes the opt-in document when one is given, then waits for the rows to become the
        // always-present set plus the expected ones.
        fun assertRows(rows: Set<String>, optIn: Map<String, Any>?) {
            if (optIn != null) firestore.collection("doctorFeatureOptIn").document(uid).set(optIn)
            idleUntil { rows() == always + rows }
            assertEquals(always + rows, rows())
        }
        val feedback = "sendGoogleReviewFeedbackMessage" to "Review us"
        // With no opt-in document, all three optional rows show.
        assertRows(setOf("FeedbackItem", "RevenueItem", "MedicalRecordsItem"), null)
        // The cases below follow one rule: emr false drops MedicalRecordsItem, chat false drops
        // RevenueItem, and a missing feedback message drops FeedbackItem.
        assertRows(setOf("FeedbackItem", "RevenueItem"), mapOf("emr" to false, "chat" to true, feedback))
        assertRows(setOf("RevenueItem", "MedicalRecordsItem"), mapOf("emr" to true, "chat" to true))
        assertRows(setOf("FeedbackItem", "MedicalRecordsItem"), mapOf("emr" to true, "chat" to false, feedback))
        assertRows(setOf("RevenueItem"), mapOf("emr" to false, "chat" to true))
        assertRows(setOf("FeedbackItem"), mapOf("emr" to false, "chat" to false, feedback))
        assertRows(setOf(), mapOf("emr" to false, "chat" to false))
        // a later rating no longer reaches the dashboard once the doctor has opted out of feedback
        stat(uid, "ratings", "all", mapOf("type" to "aggregate", "sum" to 14, "count" to 3))
        assertRows(setOf(), null)
        subscription.dispose()
    }
}
