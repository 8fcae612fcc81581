// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): the settings both axes
// share, read by the chart when it draws labels and grid lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {

    private int labelCount = 6;
    private boolean forceLabels;
    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;
    private int axisLineColor = Color.GRAY;

    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        // The force flag is never read in this stub; the real axis spaces labels evenly only when
        // forced.
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }
}
