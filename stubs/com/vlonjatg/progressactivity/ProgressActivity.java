// Stand-in for ProgressActivity 1.x (com.vlonjatg.progressactivity): a RelativeLayout around the content
// declared in the layout that switches among the content, a loading spinner, an empty state and an error
// state (drawable, title, description and a button with the id errorStateButton, from stubs/res).
package com.vlonjatg.progressactivity;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProgressActivity extends RelativeLayout {

    /** Content views hidden by a state, with the visibility each had. */
    private final Map<View, Integer> hiddenContent = new LinkedHashMap<>();
    private ProgressBar loadingView;
    private LinearLayout stateView;
    private ImageView stateImage;
    private TextView stateTitle;
    private TextView stateDescription;
    private Button errorButton;

    public ProgressActivity(Context context) {
        super(context);
    }

    /**
     * Only RelativeLayout's own attributes take effect: the library's state-styling attributes are
     * not read, so the states keep fixed looks (bold 18sp title, 16dp padding).
     */
    public ProgressActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressActivity(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showContent() {
        hideStates();
        for (Map.Entry<View, Integer> entry : hiddenContent.entrySet()) {
            entry.getKey().setVisibility(entry.getValue());
        }
        hiddenContent.clear();
    }

    public void showLoading() {
        hideContent();
        hideStates();
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            addView(loadingView, params);
        }
        loadingView.setVisibility(VISIBLE);
    }

    public void showEmpty(Drawable drawable, String title, String description) {
        showState(drawable, title, description);
        errorButton.setVisibility(GONE);
    }

    public void showError(Drawable drawable, String title, String description, String buttonText,
                          View.OnClickListener onClickListener) {
        showState(drawable, title, description);
        errorButton.setText(buttonText);
        errorButton.setOnClickListener(onClickListener);
        errorButton.setVisibility(VISIBLE);
    }

    private void showState(Drawable drawable, String title, String description) {
        hideContent();
        hideStates();
        if (stateView == null) {
            Context context = getContext();
            stateView = new LinearLayout(context);
            stateView.setOrientation(LinearLayout.VERTICAL);
            stateView.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            stateView.setPadding(padding, padding, padding, padding);
            stateImage = new ImageView(context);
            stateTitle = new TextView(context);
            stateTitle.setTypeface(Typeface.DEFAULT_BOLD);
            stateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            stateTitle.setGravity(Gravity.CENTER);
            stateDescription = new TextView(context);
            stateDescription.setGravity(Gravity.CENTER);
            errorButton = new Button(context);
            errorButton.setId(R.id.errorStateButton);
            stateView.addView(stateImage);
            stateView.addView(stateTitle);
            stateView.addView(stateDescription);
            stateView.addView(errorButton);
            addView(stateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        stateImage.setImageDrawable(drawable);
        stateTitle.setText(title);
        stateDescription.setText(description);
        stateView.setVisibility(VISIBLE);
    }

    private void hideContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != loadingView && child != stateView && !hiddenContent.containsKey(child)) {
                hiddenContent.put(child, child.getVisibility());
                child.setVisibility(GONE);
            }
        }
    }

    private void hideStates() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        if (stateView != null) {
            stateView.setVisibility(GONE);
        }
    }
}
