// Stand-in for MPAndroidChart's PieChart (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * Draws the slices of its PieData clockwise from the rotation angle (0 is three o'clock), each
 * sized by its share of the total and filled with its data-set colour. On top come the optional
 * hole with its translucent ring, the slice labels and values, and the centre text. While rotation
 * is enabled the pie can be turned with a finger.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private CharSequence centerText;
    private float centerTextSize = 12f;
    private int[] highlighted;

    private float centreX, centreY;
    private float lastTouchAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** When on, slice values are written as their percentage of the total instead of raw values. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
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

    /**
     * Highlights the slices at these entry indices by pushing them out by the data set's selection
     * shift; null or an empty array clears the highlight.
     */
    public void highlightValues(int[] entryIndices) {
        this.highlighted = entryIndices;
        invalidate();
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) return false;
        for (int i : highlighted) if (i == index) return true;
        return false;
    }

    @Override
    protected boolean hasValues() {
        return data.getDataSet() != null && data.getDataSet().getEntryCount() > 0;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null && !label.isEmpty()) {
                labels.add(label);
                colors.add(set.getColor(i));
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) total += Math.abs(set.getEntryForIndex(i).getValue());

        float shift = highlighted != null && highlighted.length > 0 ? dp(set.getSelectionShift()) : 0;
        float radius = Math.min(area.width(), area.height()) / 2f - shift;
        centreX = area.centerX();
        centreY = area.centerY();
        if (radius <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        if (total > 0) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
                if (sweep <= 0) continue;
                float dx = 0, dy = 0;
                if (isHighlighted(i)) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    dx = (float) (Math.cos(mid) * shift);
                    dy = (float) (Math.sin(mid) * shift);
                }
                paint.setColor(set.getColor(i));
                RectF oval = new RectF(centreX - radius + dx, centreY - radius + dy, centreX + radius + dx, centreY + radius + dy);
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

    private float touchAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || data == null) return super.onTouchEvent(event);
        float angle = touchAngle(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchAngle = angle;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setRotationAngle(rotationAngle + angle - lastTouchAngle);
                lastTouchAngle = angle;
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }
}
