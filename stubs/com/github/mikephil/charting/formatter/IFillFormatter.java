// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Tells down to which y value the area under a line is filled. */
public interface IFillFormatter {
    /** The y value (in axis units) the fill of {@code dataSet} reaches down to. */
    float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider);
}
