// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): a view that keeps the
// data, axes, limit lines, legend and settings it is given and draws them plainly: straight lines
// between the points, grid lines with value labels, the limit lines with their labels and a legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View implements LineDataProvider {

    private static final float AXIS_TEXT_SIZE_DP = 10f;
    /** Room above the highest value, in percent of the range. */
    private static final float SPACE_TOP_PERCENT = 10f;

    /**
     * Never drawn in this stub; the real chart draws the description text in its lower right
     * corner.
     */
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    /**
     * The touch, drag, scale, pinch-zoom and highlight-distance settings are only stored; this
     * stub handles no touches, while the real chart drags, zooms and highlights on them.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private float maxHighlightDistance;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setMaxHighlightDistance(float distance) {
        this.maxHighlightDistance = distance;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Shown at once, without animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // The durations are ignored; the real chart draws the values in over those milliseconds.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing; the real chart shows its no-data text.
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        // Limit lines widen the y range here so they are always in view, whereas the real chart
        // fits the range to the data alone; only the left axis's lines are used.
        for (LimitLine line : axisLeft.getLimitLines()) {
            yMin = Math.min(yMin, line.getLimit());
            yMax = Math.max(yMax, line.getLimit());
        }
        if (xMin > xMax || yMin > yMax) {
            return;
        }
        float yRange = Math.max(yMax - yMin, 1f);
        yMin -= yRange * axisLeft.getSpaceBottom() / 100f;
        yMax += yRange * SPACE_TOP_PERCENT / 100f;
        if (xMax == xMin) {
            xMax = xMin + 1f;
        }

        float textSize = AXIS_TEXT_SIZE_DP * density;
        float left = textSize * 4, right = getWidth() - textSize * 4;
        float top = textSize * 2, bottom = getHeight() - textSize;
        if (right <= left || bottom <= top) {
            return;
        }
        Chart c = new Chart(left, top, right, bottom, xMin, xMax, yMin, yMax);

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        drawAxes(canvas, c, textSize);

        for (LimitLine line : axisLeft.getLimitLines()) {
            float y = c.y(line.getLimit());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getTextColor());
            paint.setStrokeWidth(line.getLineWidth() * density);
            float[] dash = line.getDash();
            paint.setPathEffect(dash == null ? null
                    : new DashPathEffect(new float[] {dash[0] * density, dash[1] * density}, dash[2] * density));
            canvas.drawLine(left, y, right, y, paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(line.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            float labelY = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    ? y - paint.descent() : y - paint.ascent();
            canvas.drawText(line.getLabel(), right, labelY, paint);
        }

        for (ILineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            Entry previous = null;
            for (Entry e : set.getValues()) {
                if (previous != null) {
                    canvas.drawLine(c.x(previous.getX()), c.y(previous.getY()), c.x(e.getX()), c.y(e.getY()), paint);
                }
                previous = e;
            }
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                for (Entry e : set.getValues()) {
                    canvas.drawCircle(c.x(e.getX()), c.y(e.getY()), set.getCircleRadius() * density, paint);
                }
            }
        }
        drawLegend(canvas, right, top, textSize);
    }

    private void drawAxes(Canvas canvas, Chart c, float textSize) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(density);
        if (xAxis.isEnabled()) {
            // Labels always split the range into equal steps, as a forced count would; the real
            // chart picks rounded steps otherwise.
            int count = Math.max(xAxis.getLabelCount(), 2);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                float value = c.xMin + (c.xMax - c.xMin) * i / (count - 1);
                float x = c.x(value);
                paint.setColor(Color.LTGRAY);
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, c.top, x, c.bottom, paint);
                }
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(label(value), x, c.top - paint.descent() - textSize / 2, paint);
            }
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(c.left, c.top, c.right, c.top, paint);
        }
        drawYAxis(canvas, c, axisLeft, c.left, Paint.Align.RIGHT, c.left - textSize / 2);
        drawYAxis(canvas, c, axisRight, c.right, Paint.Align.LEFT, c.right + textSize / 2);
    }

    private void drawYAxis(Canvas canvas, Chart c, YAxis axis, float lineX, Paint.Align align, float textX) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = Math.max(axis.getLabelCount(), 2);
        paint.setTextAlign(align);
        for (int i = 0; i < count; i++) {
            float value = c.yMin + (c.yMax - c.yMin) * i / (count - 1);
            float y = c.y(value);
            paint.setColor(Color.LTGRAY);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(label(value), textX, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(lineX, c.top, lineX, c.bottom, paint);
    }

    private void drawLegend(Canvas canvas, float right, float top, float textSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        float y = top + textSize;
        for (ILineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(right - textSize * 4.5f, y - textSize * 0.8f, right - textSize * 3.7f, y, paint);
            canvas.drawText(String.valueOf(set.getLabel()), right - textSize / 2, y, paint);
            y += textSize + legend.getYEntrySpace() * density;
        }
    }

    private static String label(float value) {
        return value == Math.rint(value) ? String.valueOf((int) value) : String.format("%.1f", value);
    }

    /** The plot area and the value ranges it shows. */
    private static final class Chart {
        final float left, top, right, bottom, xMin, xMax, yMin, yMax;

        Chart(float left, float top, float right, float bottom, float xMin, float xMax, float yMin, float yMax) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        float x(float value) {
            return left + (value - xMin) / (xMax - xMin) * (right - left);
        }

        float y(float value) {
            return bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
        }
    }
}
