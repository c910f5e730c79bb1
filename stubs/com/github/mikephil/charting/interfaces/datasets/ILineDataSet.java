// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;

import java.util.List;

/** A line data set as the chart reads it to draw. */
public interface ILineDataSet {
    List<Entry> getValues();

    int getColor();

    /** Line width in dp. */
    float getLineWidth();

    /** The dash of the line, or null for a solid line. */
    DashPathEffect getDashPathEffect();

    boolean isDrawFilledEnabled();

    /** Null: the fill reaches down to the bottom of the axis range. */
    IFillFormatter getFillFormatter();

    /** Null: the fill uses {@link #getFillColor()}. */
    Drawable getFillDrawable();

    int getFillColor();
}
