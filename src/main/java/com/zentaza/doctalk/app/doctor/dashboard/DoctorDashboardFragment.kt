/*
 * Shows a doctor's dashboard as a list in a RecyclerView, driven by one view-model stream.
 * onCreate builds the view model from repositories backed by Firestore and the Realtime Database.
 * onViewCreated sends a single GetDoctorStats intent for the current uid through viewModel.bind()
 * and routes each emitted DashboardUiState to a handler. The InitialState handler creates the
 * adapter and wires up the list, so it must run before any ShowStats state arrives or the
 * uninitialized adapter throws. onDestroyView disposes the adapter's disposable and detaches it
 * from the list.
 */
package com.zentaza.doctalk.app.doctor.dashboard

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsFsDao
import com.zentaza.doctalk.app.doctor.repos.doctorReviews.DoctorReviewsRepository
import com.zentaza.doctalk.app.doctor.repos.doctorstats.DoctorStatsFsDao
import com.zentaza.doctalk.app.doctor.repos.doctorstats.DoctorStatsRepository
import com.zentaza.doctalk.common.core.UiStateFragment
import com.zentaza.doctalk.common.extensions.ui.dpToPixels
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInFsDao
import com.zentaza.doctalk.common.repos.doctorFeatureOptIn.DoctorFeatureOptInRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.zentaza.doctalk.common.uielements.VerticalSpaceItemDecoration
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore

import io.reactivex.Observable

class DoctorDashboardFragment : UiStateFragment() {

    companion object {
        fun newInstance(): DoctorDashboardFragment = DoctorDashboardFragment()
    }

    /**
     * Built in onCreate rather than with the view, so the same instance survives view recreation.
     */
    private lateinit var viewModel: DoctorDashboardViewModel
    /**
     * Assigned only in initialUiState; both showStatsUiState and onDestroyView read it and throw
     * if InitialState was never handled.
     */
    private lateinit var dashboardAdapter: DoctorDashboardAdapter

    override fun getLayoutId(): Int = R.layout.fragment_doctor_dashboard


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRxViewBindings()
    }


    override fun onDestroyView() {
        // Stop the adapter's subscriptions before the view and adapter are let go.
        dashboardAdapter.disposable.dispose()

        // Clear the list's adapter so the destroyed view no longer holds on to it.
        view!!
            .findViewById<RecyclerView>(R.id.recycler_view_dashboard).apply {
                adapter = null
            }

        super.onDestroyView()
    }


    private fun initViewModel() {
        val doctorFeatureOptInRepository
                = DoctorFeatureOptInRepository(DoctorFeatureOptInFsDao(FirebaseFirestore.getInstance()))


        // Only the profile repository reads from the Realtime Database root; the other three
        // repositories get a Firestore instance.
        val doctorsNode
                = FirebaseDatabase.getInstance().reference

        val doctorProfileRepository =
            DoctorProfileRepository(doctorsNode, ProfileModel.INSTANCE)



        val doctorStatsRepository  = DoctorStatsRepository(DoctorStatsFsDao(FirebaseFirestore.getInstance()))

        val doctorReviewsRepository = DoctorReviewsRepository(DoctorReviewsFsDao(FirebaseFirestore.getInstance()))




        viewModel = DoctorDashboardViewModel(
            doctorFeatureOptInRepository,
            doctorProfileRepository,
            doctorStatsRepository,
            doctorReviewsRepository
        )
    }


    private fun initRxViewBindings() {
        // Observable.just emits one intent and completes, and bind() turns it into a sequence of
        // UI states; requireNotNull throws IllegalArgumentException when getUid() returns null, so
        // a signed-in uid is needed here.
        addCreateViewSubscription(

            Observable.just(DashboardUiIntent.GetDoctorStats(requireNotNull(getUid())))
                .compose(viewModel.bind())
                .subscribe {
                    when (it) {
                        DashboardUiState.InitialState -> initialUiState()
                        DashboardUiState.Loading -> loadingUiState()
                        is DashboardUiState.Error -> errorUiState(it.message)
                        is DashboardUiState.ShowStats -> showStatsUiState(it.uiModels)
                    }
                }
        )
    }



    private fun initialUiState() {
        dashboardAdapter = DoctorDashboardAdapter()

        // view!! throws if the view is already gone when this state arrives.
        with (view!!.findViewById<RecyclerView>(R.id.recycler_view_dashboard)) {
            layoutManager = LinearLayoutManager(requireContext())
            // Spacing of 12 dp between items, converted to pixels for this screen's density.
            val verticalSpaceHeightTopLevel: Int = 12.dpToPixels(context)
            addItemDecoration(VerticalSpaceItemDecoration(verticalSpaceHeightTopLevel))
            adapter = dashboardAdapter
        }
    }


    private fun loadingUiState() {
        showLoading()
    }


    /**
     * The list stays visible and the error shows only as a toast.
     */
    private fun errorUiState(message: String) {
        showContent()
        showToast(message)
    }


    private fun showStatsUiState(uiModels: List<BaseDashboardUiModel>) {
        showContent()
        dashboardAdapter.submitList(uiModels)
    }

}
