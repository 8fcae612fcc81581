/*
 * Wraps Glide image loads as RxJava 1 Observables. Each Observable starts a Glide request when
 * subscribed and reports through a SimpleTarget. On success it sends one onNext followed by
 * onCompleted, and on failure it sends onError. Storage-backed loads fetch through
 * FirebaseImageLoader from a Firebase Storage reference, while URL and Uri loads use Glide
 * directly. The progressive methods chain low, medium, high and original versions so the image
 * sharpens in stages, and they fall back to the original alone if any stage fails.
 */
package com.zentaza.doctalk.common.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.zentaza.doctalk.common.firebase.FirebaseImageLoader;
import com.zentaza.doctalk.common.firebase.StorageLocation;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import rx.Observable;

public enum ImageModel {

    INSTANCE;

    /**
     * Returns an Observable object for use in fetching Drawable from Firebase
     */
    private Observable<GlideDrawable> getProfilePicObservable(Context context, StorageReference storageReference, StringSignature stringSignature) {
        // A new Glide request starts for every subscription to this Observable.
        return Observable.unsafeCreate(subscriber -> {
            // The caller's signature is part of Glide's cache key, so a changed signature string
            // bypasses the cached copy. DiskCacheStrategy.ALL keeps both the source and the
            // resized result on disk.
            SimpleTarget target = Glide.with(context).using(new FirebaseImageLoader()).load(storageReference).crossFade().signature(stringSignature).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
                    subscriber.onNext(drawable);
                    subscriber.onCompleted();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    subscriber.onError(e);
                }
            });
        });
    }

    /**
     * Returns an Observable for use to show profile picture
     */
    public Observable<GlideDrawable> getProgressiveProfilePicDrawable(Context context, String uid, Long timestamp) {
        // The four versions sit under the profile pictures folder, then the uid, with the names
        // original_low, original_med, original_high and original.
        StorageReference lowStorageReference = FirebaseStorage.getInstance().getReference().child(StorageLocation.PROFILE_PICTURES.getSimpleName()).child(uid).child("original_low");
        StorageReference medStorageReference = FirebaseStorage.getInstance().getReference().child(StorageLocation.PROFILE_PICTURES.getSimpleName()).child(uid).child("original_med");
        StorageReference highStorageReference = FirebaseStorage.getInstance().getReference().child(StorageLocation.PROFILE_PICTURES.getSimpleName()).child(uid).child("original_high");
        StorageReference originalStorageReference = FirebaseStorage.getInstance().getReference().child(StorageLocation.PROFILE_PICTURES.getSimpleName()).child(uid).child("original");
        // The timestamp becomes the cache signature, so a new timestamp forces a fresh download of
        // every version. It must be non-null.
        StringSignature stringSignature = new StringSignature(timestamp.toString());
        // concat subscribes to each load only after the previous one completes. For example, if
        // original_med is missing, the subscriber gets the low image, then the error triggers
        // onErrorResumeNext, which sends the original.
        return Observable.concat(
                getProfilePicObservable(context, lowStorageReference, stringSignature),
                getProfilePicObservable(context, medStorageReference, stringSignature),
                getProfilePicObservable(context, highStorageReference, stringSignature),
                getProfilePicObservable(context, originalStorageReference, stringSignature))
                .onErrorResumeNext(getProfilePicObservable(context, originalStorageReference, stringSignature));
    }

    /**
     * Returns an Observable for use to show bitmap when the image in stored in path stored in storage
     */
    private Observable<Bitmap> getFileImageObservable(Context context, String storedAt, int dimension) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(storedAt);
        return Observable.unsafeCreate(subscriber -> {
            // atMost with override scales the bitmap to fit within a dimension-by-dimension square
            // while keeping its aspect ratio. dontTransform skips any cropping.
            SimpleTarget target = Glide.with(context).using(new FirebaseImageLoader()).load(storageReference).asBitmap().atMost().override(dimension, dimension).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    subscriber.onError(e);
                }
            });
        });
    }

    /**
     * Returns an Observable for use to show file (prescription/report/broadcast) image
     */
    public Observable<Bitmap> getFileImageDrawable(Context context, String imagePath, int dimension) {
        // The suffixes are appended to the path itself. For example, "files/a" is loaded as
        // "files/a_low", "files/a_med", "files/a_high" and finally "files/a". The fallback loads
        // "files/a" again on its own.
        return Observable.concat(
                getFileImageObservable(context, imagePath + "_low", dimension),
                getFileImageObservable(context, imagePath + "_med", dimension),
                getFileImageObservable(context, imagePath + "_high", dimension),
                getFileImageObservable(context, imagePath, dimension))
                .onErrorResumeNext(getFileImageObservable(context, imagePath, dimension));
    }

    /**
     * Returns Observable for use to show bitmap when the image is stored as a downloadUrl
     */
    public Observable<Bitmap> getFileImageDrawableFromUrl(Context context, String downloadUrl, int dimension) {
        // A plain URL goes through Glide's default loaders rather than FirebaseImageLoader. It is
        // decoded with the same square bound as storage images.
        return Observable.unsafeCreate(subscriber -> {
            SimpleTarget target = Glide.with(context).load(downloadUrl).asBitmap().atMost().override(dimension, dimension).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    subscriber.onError(e);
                }
            });
        });
    }

    /**
     * Returns Observable for use to show bitmap when the image is stored as a downloadUri
     */
    public Observable<Bitmap> getFileImageDrawableFromUrl(Context context, Uri downloadUri, int dimension) {
        // Same as the String overload, but Glide is given an android.net.Uri.
        return Observable.unsafeCreate(subscriber -> {
            SimpleTarget target = Glide.with(context).load(downloadUri).asBitmap().atMost().override(dimension, dimension).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    subscriber.onError(e);
                }
            });
        });
    }
}
