package com.zentaza.doctalk.common.uielements

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.signature.StringSignature
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UserType
import com.zentaza.doctalk.common.firebase.FirebaseImageLoader
import com.zentaza.doctalk.common.firebase.StorageLocation
import com.zentaza.doctalk.common.imageviewer.ProfileImageActivity
import com.zentaza.doctalk.common.repos.doctorprofiles.DoctorProfileRepository
import com.zentaza.doctalk.common.repos.doctorprofiles.ProfileModel
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileFbDao
import com.zentaza.doctalk.common.repos.patientprofiles.PatientProfileRepository
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class ProfilePictureView @JvmOverloads constructor(context: Context, attrs: AttributeSet?
= null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr), LifecycleObserver {

    val view: View = LayoutInflater.from(context).inflate(R.layout
            .layout_profile_picture_view, this)
    internal var uid: String? = null
    private lateinit var viewModel: ProfilePictureViewModel
    private var placeHolderRes: Int = 0
    private var errorDrawableRes: Int = 0
    var disposable: Disposable? = null
    private lateinit var userType: UserType
    internal var allowClick: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun loadImage() {
        // initialize must run first, or the lateinit viewModel throws. Each ON_START replaces the
        // stored disposable with a new subscription.
        disposable = Observable.just(ProfilePictureUiIntent.GetProfilePicLastUpdatedOn(uid)).compose(viewModel
                .bind()).subscribe(object : Consumer<ProfilePictureUiState> {
            override fun accept(t: ProfilePictureUiState?) {
                // A null state matches no branch and is ignored.
                when (t) {
                    is ProfilePictureUiState.InitialUiState -> initialUiState()
                    is ProfilePictureUiState.Loading -> loadingUiState()
                    is ProfilePictureUiState.Error -> errorUiState()
                    is ProfilePictureUiState.ShowProfilePicture -> {
                        showProfilePictureUiState(t.timestamp) {
                            if (allowClick){
                                context.startActivity(ProfileImageActivity.createIntent(context,uid,t.timestamp))
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * This pairs with loadImage on ON_START so the subscription does not outlive the stopped
     * state.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disposeStream() {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }
    }

    /**
     * JvmOverloads lets Java callers omit allowClick, which then defaults to false.
     */
    @JvmOverloads
    fun initialize(uid: String?, placeHolderRes: Int, errorDrawableRes: Int,
                   userType: UserType, allowClick: Boolean = false) {
        this.uid = uid
        this.placeHolderRes = placeHolderRes
        this.errorDrawableRes = errorDrawableRes
        this.userType = userType
        this.allowClick = allowClick

        initViewModel()
    }

    private fun initViewModel(){
        // Each initialize call builds fresh repositories and a fresh view model.
        val doctorProfileRepo = DoctorProfileRepository(FirebaseDatabase.getInstance().reference, ProfileModel.INSTANCE)
        val patientProfileRepo = PatientProfileRepository(PatientProfileFbDao(FirebaseDatabase.getInstance().reference))
        viewModel = ProfilePictureViewModel(doctorProfileRepo, patientProfileRepo, userType)
    }

    internal fun initialUiState() {
        view.findViewById<ImageView>(R.id.image_profile).setImageDrawable(ContextCompat
                .getDrawable(context, placeHolderRes))
    }

    internal fun loadingUiState() {
        view.findViewById<ProgressBar>(R.id.progress_bar_profile_picture).visibility = View.VISIBLE
    }

    internal fun errorUiState() {
        // An error only hides the spinner and leaves the current image as it is.
        view.findViewById<ProgressBar>(R.id.progress_bar_profile_picture).visibility = View.GONE
    }

    internal fun showProfilePictureUiState(timestamp: Long, clickLambda: () -> Unit) {
        // A zero timestamp only hides the spinner. The image view keeps what it already shows, and
        // no click listener is set.
        if (timestamp == 0L) {
            view.findViewById<ProgressBar>(R.id.progress_bar_profile_picture).visibility = View.GONE
        } else {
            // The cache signature is uid plus timestamp, e.g. "abc" and 42 give "abc42", so a new
            // timestamp misses the old ALL disk cache entry and refetches the thumbnail. The same
            // timestamp reuses the cached copy. uid!! throws if initialize was given a null uid.
            Glide.with(context).using(FirebaseImageLoader()).load(FirebaseStorage.getInstance()
                    .reference.child(StorageLocation.PROFILE_PICTURES.simpleName)
                    .child(uid!!).child("thumbnail"))
                    .crossFade()
                    .signature(StringSignature(uid.plus(timestamp)))
                    .placeholder(placeHolderRes)
                    .error(errorDrawableRes)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .bitmapTransform(GlideCircleTransformation(context))
                    .into(object : SimpleTarget<GlideDrawable>() {
                        override fun onResourceReady(resource: GlideDrawable,
                                                     glideAnimation: GlideAnimation<in GlideDrawable>) {
                            view.findViewById<ProgressBar>(R.id.progress_bar_profile_picture).visibility = View.GONE
                            //set profile picture
                            view.findViewById<ImageView>(R.id.image_profile).setImageDrawable(resource)
                            // The listener is attached only after the image loads, so taps before
                            // then do nothing. allowClick is read at tap time, so later changes to
                            // it take effect.
                            setOnClickListener {
                                clickLambda()
                            }
                        }
                    })
        }

    }
}
