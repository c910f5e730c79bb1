// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * The horizontal axis. Its range is the data's smallest to largest x. This chart draws no axis
 * line, grid or labels; the settings are kept.
 */
public class XAxis {
    /** Where the axis sits. */
    public enum XAxisPosition {
        BOTTOM
    }

    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private XAxisPosition position;
    private DashPathEffect gridDashPathEffect;
    private boolean avoidFirstLastClipping;
    private float labelRotationAngle;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }
}
