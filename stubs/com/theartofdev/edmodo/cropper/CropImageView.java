// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): loads an image Uri
// off the main thread, shows it fitted with a crop window (first the image less a tenth on each side)
// whose edges, corners or middle the user drags, and crops the bitmap to that window off the main thread,
// handing the CropResult to the listener on the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends FrameLayout {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public boolean isSuccessful() {
            return bitmap != null;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private static final String TAG = "CropImageView";
    /** Longest side, in pixels, of the bitmap an image is loaded into. */
    private static final int MAX_SIDE = 2048;
    private static final float MIN_WINDOW_DP = 32f;
    private static final float TOUCH_DP = 24f;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private OnCropImageCompleteListener onCropImageCompleteListener;
    private Bitmap bitmap;
    /** The crop window, in bitmap pixels. */
    private final RectF window = new RectF();
    private float scale;
    private float offsetX;
    private float offsetY;
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    /**
     * The flag is stored and never read, so this view never zooms in on the crop window as the
     * library's does when it is on.
     */
    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = decode(uri);
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "can't load " + uri, e);
                }
                final Bitmap result = loaded;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        bitmap = result;
                        if (bitmap != null) {
                            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            window.inset(bitmap.getWidth() / 10f, bitmap.getHeight() / 10f);
                        }
                        invalidate();
                    }
                });
            }
        }).start();
    }

    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        final RectF crop = new RectF(window);
        showProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                if (source != null) {
                    int left = Math.round(crop.left), top = Math.round(crop.top);
                    cropped = Bitmap.createBitmap(source, left, top,
                            Math.max(1, Math.min(Math.round(crop.width()), source.getWidth() - left)),
                            Math.max(1, Math.min(Math.round(crop.height()), source.getHeight() - top)));
                }
                final CropResult result = new CropResult(cropped);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgress(false);
                        if (onCropImageCompleteListener != null) {
                            onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Decodes without turning the image by its EXIF orientation, which the library's loader
     * applies.
     */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show && showProgressBar ? VISIBLE : GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale,
                offsetY + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, image, paint);

        RectF shown = new RectF(offsetX + window.left * scale, offsetY + window.top * scale,
                offsetX + window.right * scale, offsetY + window.bottom * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(0x88, 0, 0, 0));
        canvas.drawRect(image.left, image.top, image.right, shown.top, paint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, paint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, paint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(shown, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale == 0) {
            return false;
        }
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = TOUCH_DP * density / scale;
                dragLeft = Math.abs(x - window.left) < reach;
                dragRight = !dragLeft && Math.abs(x - window.right) < reach;
                dragTop = Math.abs(y - window.top) < reach;
                dragBottom = !dragTop && Math.abs(y - window.bottom) < reach;
                if (!dragLeft && !dragRight && !dragTop && !dragBottom) {
                    // a touch inside the window moves it whole
                    boolean inside = window.contains(x, y);
                    dragLeft = dragRight = dragTop = dragBottom = inside;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                moveWindow(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void moveWindow(float dx, float dy) {
        float min = MIN_WINDOW_DP * density / scale;
        boolean whole = dragLeft && dragRight;
        if (whole) {
            dx = Math.max(-window.left, Math.min(dx, bitmap.getWidth() - window.right));
            dy = Math.max(-window.top, Math.min(dy, bitmap.getHeight() - window.bottom));
            window.offset(dx, dy);
            return;
        }
        if (dragLeft) {
            window.left = Math.max(0, Math.min(window.left + dx, window.right - min));
        }
        if (dragRight) {
            window.right = Math.min(bitmap.getWidth(), Math.max(window.right + dx, window.left + min));
        }
        if (dragTop) {
            window.top = Math.max(0, Math.min(window.top + dy, window.bottom - min));
        }
        if (dragBottom) {
            window.bottom = Math.min(bitmap.getHeight(), Math.max(window.bottom + dy, window.top + min));
        }
    }
}
