// Small replacement for MPAndroidChart's PieChart (com.github.mikephil.charting, not served here):
// a view (usable from XML) that draws its data set as a pie, one slice per entry with an angle
// proportional to its value, in the data set's colours, starting at the top and going clockwise.
// Each slice carries its entry label and its value (its share in percent when percent values are
// on), written through the data set's formatter. Under the pie an enabled legend lists colours
// and labels, and an enabled description writes the data set's label. Without data it shows the
// no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.text.DecimalFormat;
import java.util.List;

/**
 * No touch handling here: slices neither rotate on drag nor highlight on tap, both of which
 * MPAndroidChart's PieChart does by default.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat plainFormat = new DecimalFormat("###,###,##0.#");
    private final RectF oval = new RectF();
    private PieData data;
    private String noDataText = "No chart data available.";
    private boolean usePercentValues;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(sp(13));
        labelPaint.setFakeBoldText(true);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(sp(12));
        infoPaint.setTextSize(sp(12));
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        List<PieEntry> entries = set == null ? null : set.getEntries();
        float total = 0f;
        if (entries != null) {
            for (PieEntry entry : entries) {
                total += Math.max(0f, entry.getValue());
            }
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (total <= 0f) {
            infoPaint.setColor(Color.rgb(247, 189, 51));
            infoPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, (left + right) / 2f, (top + bottom) / 2f, infoPaint);
            return;
        }

        float line = infoPaint.getFontSpacing();
        // Writes the data set's label as the description, while MPAndroidChart writes the
        // Description's own text (by default "Description Label"). This Description has no text of
        // its own.
        if (description.isEnabled() && set.getLabel() != null && !set.getLabel().isEmpty()) {
            infoPaint.setColor(Color.DKGRAY);
            infoPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(set.getLabel(), right - dp(8), bottom - infoPaint.descent(), infoPaint);
            bottom -= line;
        }
        if (legend.isEnabled()) {
            bottom = drawLegend(canvas, set, left + dp(8), right - dp(8), bottom);
        }

        float margin = dp(8);
        float radius = Math.max(0f, Math.min(right - left, bottom - top) / 2f - margin);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.max(0f, entry.getValue()) / total * 360f;
            slicePaint.setColor(set.getColor(i));
            // Each slice is a full wedge from the centre, so the pie has no hole, while
            // MPAndroidChart's PieChart draws a centre hole ringed by a translucent circle by
            // default.
            canvas.drawArc(oval, angle, sweep, true, slicePaint);

            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(middle) * radius * 0.62f;
            float y = cy + (float) Math.sin(middle) * radius * 0.62f;
            float value = usePercentValues ? entry.getValue() / total * 100f : entry.getValue();
            String valueText = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(value)
                    : plainFormat.format(value);
            if (entry.getLabel() != null) {
                canvas.drawText(entry.getLabel(), x, y - labelPaint.descent(), labelPaint);
            }
            canvas.drawText(valueText, x, y - valuePaint.ascent(), valuePaint);
            angle += sweep;
        }
    }

    /** Draws the colour key in rows along the bottom; returns the space left above it. */
    private float drawLegend(Canvas canvas, PieDataSet set, float left, float right, float bottom) {
        List<PieEntry> entries = set.getEntries();
        float box = infoPaint.getTextSize() * 0.8f;
        float gap = dp(6);
        float line = infoPaint.getFontSpacing();
        infoPaint.setTextAlign(Paint.Align.LEFT);
        // Lay out the rows first to know how much height they take.
        int rows = 1;
        float x = left;
        for (PieEntry entry : entries) {
            float width = box + gap + infoPaint.measureText(label(entry)) + 2 * gap;
            if (x > left && x + width > right) {
                rows++;
                x = left;
            }
            x += width;
        }
        float baseline = bottom - (rows - 1) * line - infoPaint.descent();
        x = left;
        for (int i = 0; i < entries.size(); i++) {
            String text = label(entries.get(i));
            float width = box + gap + infoPaint.measureText(text) + 2 * gap;
            if (x > left && x + width > right) {
                baseline += line;
                x = left;
            }
            slicePaint.setColor(set.getColor(i));
            canvas.drawRect(x, baseline - box, x + box, baseline, slicePaint);
            infoPaint.setColor(Color.DKGRAY);
            canvas.drawText(text, x + box + gap, baseline, infoPaint);
            x += width;
        }
        return bottom - rows * line;
    }

    private static String label(PieEntry entry) {
        return entry.getLabel() == null ? "" : entry.getLabel();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}
