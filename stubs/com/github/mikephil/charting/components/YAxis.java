// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * A vertical axis. The left one gives the chart its y range: the set minimum and maximum, or the
 * data's smallest and largest y where none is set. This chart draws no axis line, grid or labels.
 */
public class YAxis {
    private boolean enabled = true;
    private DashPathEffect gridDashPathEffect;
    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The set minimum, or NaN when none is set (the chart then uses the data's smallest y). */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    /** The set maximum, or NaN when none is set (the chart then uses the data's largest y). */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
