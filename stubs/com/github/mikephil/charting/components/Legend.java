// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.components;

/** The chart's legend. This chart draws none; the form is kept. */
public class Legend {
    /** The shape shown beside a data set's label. */
    public enum LegendForm {
        LINE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
