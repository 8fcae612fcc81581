// Stand-in for MPAndroidChart's LineDataProvider (com.github.mikephil.charting.interfaces.dataprovider):
// the chart, as handed to an IFillFormatter.
package com.github.mikephil.charting.interfaces.dataprovider;

/**
 * Empty, unlike MPAndroidChart's.
 */
public interface LineDataProvider {
}
