// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.interfaces.dataprovider;

/** The chart a line data set is drawn in, as handed to an IFillFormatter (the LineChart itself). */
public interface LineDataProvider {
}
