// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the chart's
// description text, which this stand-in does not draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
