// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.components;

/** The chart's description text. This chart draws none; whether it is on is kept. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
