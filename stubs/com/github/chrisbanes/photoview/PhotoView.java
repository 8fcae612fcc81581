// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview): an ImageView that keeps the maximum zoom
// scale it is given; it shows the image fitted, without pinch zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PhotoView extends AppCompatImageView {

    private float maximumScale = 3f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fitted only in this stub; the real PhotoView also pinch-zooms.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }
}
