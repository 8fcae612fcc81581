/*
 * Shows one note page as a zoomable image with a page label. The adapter's getItem sets the
 * arguments (page number, page count, download URL and key), and onCreate reads them.
 * onViewCreated shows a spinner, loads the URL with Glide at a size capped by the screen, and
 * shows the image once the bitmap arrives. The key lets the adapter match this fragment to a note
 * in getItemPosition.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zentaza.doctalk.app.doctor.R;
import com.github.chrisbanes.photoview.PhotoView;

public class DoctorNoteFragment
    extends Fragment {

    public static final String PAGE_NUMBER = "pageNumber";

    public static final String TOTAL_PAGES = "totalPages";

    public static final String DOWNLOAD_URL = "downloadUrl";

    public static final String KEY = "firebaseKey";

    private PhotoView imageView;

    private ProgressBar progressBar;

    private int pageNumber;

    private int totalPages;

    private String downloadUrl;

    private String key;

    private TextView pageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: 0 for the numbers and null for the URL
        // and key.
        if (getArguments() != null) {
            pageNumber = getArguments().getInt(PAGE_NUMBER);
            totalPages = getArguments().getInt(TOTAL_PAGES);
            downloadUrl = getArguments().getString(DOWNLOAD_URL);
            key = getArguments().getString(KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_doctor_note, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        imageView = view.findViewById(R.id.image_view);
        pageText = view.findViewById(R.id.page_number);

        // Set fragment view to loading status while the image loads
        showLoading();
        // The longer screen side caps both bitmap dimensions, so a 1080x1920 screen gives 1920,
        // and atMost keeps the decoded image within that square.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxSize = size.x > size.y ? size.x : size.y;

        // The user can zoom up to a scale of 5.
        imageView.setMaximumScale(5);
        Glide.with(getContext())
             .load(downloadUrl)
             .asBitmap()
             .atMost()
             .override(maxSize, maxSize)
             .into(new SimpleTarget<Bitmap>() {
                 @Override
                 public void onResourceReady(Bitmap resource,
                                             GlideAnimation<? super Bitmap> glideAnimation) {
                     imageView.setImageBitmap(resource);
                     showContent();
                 }
             });
        // The label comes from a format string that takes the 1-based page number and the page
        // total.
        pageText.setText(getString(R.string.doctor_notes_page_number, pageNumber, totalPages));

    }

    private void showContent() {
        progressBar.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
        pageText.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        pageText.setVisibility(View.INVISIBLE);
    }

    /**
     * DoctorNotesAdapter.getItemPosition reads this to find the page's note after the data
     * changes.
     */
    public String getKey() {
        return key;
    }
}
