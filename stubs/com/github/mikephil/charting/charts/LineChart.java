// Stand-in for the MPAndroidChart library, which no registry serves: only the members this app
// calls (TradeFragment's price chart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * A view that draws its line data sets inside its padding. The y range is the left axis's
 * minimum..maximum (the data's own where unset); the x range is the entries' smallest..largest x.
 * Each set draws its fill first (down to its fill formatter's position, with its fill drawable
 * clipped to the area under the line, else its fill color) and then its line (color, width,
 * dash). Points outside the range are clipped away.
 */
public class LineChart extends View implements LineDataProvider {
    private static final int FILL_ALPHA = 85;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean drawGridBackground;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Whether a grid background is drawn; kept, this chart draws none. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** The data shown, or null before setData. */
    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Redraws with the data's current values. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Draws the data; the stand-in does not animate it over {@code durationMillis}. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }

        // The data's extent: the x range, and the y range where the left axis sets none.
        float xMin = Float.POSITIVE_INFINITY, xMax = Float.NEGATIVE_INFINITY;
        float yMin = Float.POSITIVE_INFINITY, yMax = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set == null) {
                continue;
            }
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return; // no entries
        }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) {
            yMin = axisLeft.getAxisMinimum();
        }
        if (!Float.isNaN(axisLeft.getAxisMaximum())) {
            yMax = axisLeft.getAxisMaximum();
        }
        float xSpan = xMax > xMin ? xMax - xMin : 1f;
        float ySpan = yMax > yMin ? yMax - yMin : 1f;
        float xScale = (right - left) / xSpan;
        float yScale = (bottom - top) / ySpan;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set == null || set.getValues().isEmpty()) {
                continue;
            }
            List<Entry> values = set.getValues();
            Path line = new Path();
            float firstX = 0f, lastX = 0f, highest = bottom, lowest = top;
            for (int j = 0; j < values.size(); j++) {
                Entry e = values.get(j);
                float px = left + (e.getX() - xMin) * xScale;
                float py = bottom - (e.getY() - yMin) * yScale;
                if (j == 0) {
                    line.moveTo(px, py);
                    firstX = px;
                } else {
                    line.lineTo(px, py);
                }
                lastX = px;
                highest = Math.min(highest, py);
                lowest = Math.max(lowest, py);
            }

            if (set.isDrawFilledEnabled()) {
                IFillFormatter formatter = set.getFillFormatter();
                float fillValue = formatter != null ? formatter.getFillLinePosition(set, this) : yMin;
                if (Float.isNaN(fillValue)) {
                    fillValue = yMin;
                }
                float fillY = bottom - (fillValue - yMin) * yScale;
                Path fill = new Path(line);
                fill.lineTo(lastX, fillY);
                fill.lineTo(firstX, fillY);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds(Math.round(firstX), Math.round(Math.min(highest, fillY)),
                            Math.round(lastX), Math.round(Math.max(lowest, fillY)));
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(set.getFillColor());
                    fillPaint.setAlpha(FILL_ALPHA);
                    canvas.drawPath(fill, fillPaint);
                }
            }

            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
            linePaint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(line, linePaint);
        }
        canvas.restore();
    }
}
