// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): the chart draws the
// lines' labels as a list in the top right corner.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.RIGHT;
    private LegendOrientation orientation = LegendOrientation.VERTICAL;
    private boolean drawInside;
    private float yEntrySpace;
    private float yOffset;

    /**
     * Alignment, orientation, drawing inside and y offset are only stored here; the real legend
     * uses them to place itself.
     */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean drawInside) {
        this.drawInside = drawInside;
    }

    /** Space between two entries, in dp. */
    public void setYEntrySpace(float space) {
        this.yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYOffset(float offset) {
        this.yOffset = offset;
    }
}
