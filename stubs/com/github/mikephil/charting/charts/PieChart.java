// Stand-in for MPAndroidChart's PieChart (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;


/**
 * Draws the slices of its PieData clockwise from the rotation angle (0 is three o'clock), each
 * sized by its share of the total and filled with its data-set colour. On top come the optional
 * hole with its translucent ring, the slice labels and values, and the centre text. The pie does
 * not turn under a finger and shows no highlight: this app switches rotation off and only clears
 * highlights.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private CharSequence centerText;
    private float centerTextSize = 12f;

    private float centreX, centreY;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When on, slice values are written as their percentage of the total instead of raw values. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
        invalidate();
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
        invalidate();
    }

    /** Radius of the hole, in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
        invalidate();
    }

    /** Radius of the translucent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
        invalidate();
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text;
        invalidate();
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float sizeDp) {
        this.centerTextSize = sizeDp;
        invalidate();
    }

    /** Angle in degrees where the first slice starts, clockwise from three o'clock. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle % 360f;
        invalidate();
    }

    /** Clears the highlight (this app passes null). */
    public void highlightValues(int[] entryIndices) {
        invalidate();
    }

    @Override
    protected boolean hasValues() {
        return data.getDataSet() != null && data.getDataSet().getEntryCount() > 0;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getValue());

        float radius = Math.min(area.width(), area.height()) / 2f;
        centreX = area.centerX();
        centreY = area.centerY();
        if (radius <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        if (total > 0) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
                if (sweep <= 0) continue;
                paint.setColor(set.getColor(i));
                RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
        }

        if (drawHole) {
            if (transparentCircleRadiusPercent > holeRadiusPercent) {
                paint.setColor(Color.argb(100, 255, 255, 255));
                canvas.drawCircle(centreX, centreY, radius * transparentCircleRadiusPercent / 100f, paint);
            }
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centreX, centreY, radius * holeRadiusPercent / 100f, paint);
        }

        if (total > 0) drawSliceTexts(canvas, set, total, radius);

        if (drawCenterText && centerText != null && centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(dp(centerTextSize));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getTextSize() * 1.2f;
            float y = centreY - lineHeight * (lines.length - 1) / 2f + textPaint.getTextSize() / 3f;
            for (String line : lines) {
                canvas.drawText(line, centreX, y, textPaint);
                y += lineHeight;
            }
        }
    }

    /** Writes each slice's label and value at the middle of the slice (of the ring, when there is a hole). */
    private void drawSliceTexts(Canvas canvas, PieDataSet set, float total, float radius) {
        boolean drawValues = set.isDrawValuesEnabled() && data.getValueTextSize() > 0;
        if (!drawValues && !drawEntryLabels) return;
        float textRadius = drawHole ? radius * (1f + holeRadiusPercent / 100f) / 2f : radius * 0.7f;
        float labelSize = dp(10);
        float valueSize = dp(data.getValueTextSize());
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            if (sweep <= 0) continue;
            float x = centreX + (float) (Math.cos(mid) * textRadius);
            float y = centreY + (float) (Math.sin(mid) * textRadius);
            boolean hasLabel = drawEntryLabels && entry.getLabel() != null && !entry.getLabel().isEmpty();
            if (hasLabel) {
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(labelSize);
                float baseline = drawValues ? y - dp(2) : y + labelSize / 3f;
                canvas.drawText(entry.getLabel(), x, baseline, textPaint);
            }
            if (drawValues) {
                float value = usePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
                textPaint.setColor(data.getValueTextColor());
                textPaint.setTextSize(valueSize);
                float baseline = hasLabel ? y + valueSize + dp(2) : y + valueSize / 3f;
                canvas.drawText(data.getValueFormatter().getFormattedValue(value), x, baseline, textPaint);
            }
        }
    }
}
