// Stand-in for MPAndroidChart's BarChart (the library is not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Draws each entry of its BarData as a bar centred on its x, from 0 up (or down) to its value, in
 * the data-set colour. Around the plot it draws the enabled axes: x labels at the bars through the
 * x-axis formatter, y labels at round steps between the axis minimum and maximum (fixed ones when
 * set, else taken from the data). The chart does not zoom, so the zoom switches change nothing.
 */
public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    private int maxVisibleValueCount = 100;

    private float dataXMin, dataXMax, dataYMin, dataYMax;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    /** When on, a grey column the full plot height is drawn behind every bar. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    /** Whether values are written above the bar tops (true) or just inside them (false). */
    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
        invalidate();
    }

    /** When on, the plot area gets a light grey background. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /** Values are written on the bars only while a data set has at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        this.maxVisibleValueCount = count;
        invalidate();
    }

    @Override
    protected boolean hasValues() {
        for (IBarDataSet set : data.getDataSets()) if (set.getEntryCount() > 0) return true;
        return false;
    }

    @Override
    protected void onDataChanged() {
        if (data == null || !hasValues()) return;
        float half = data.getBarWidth() / 2f;
        dataXMin = Float.MAX_VALUE;
        dataXMax = -Float.MAX_VALUE;
        dataYMin = 0;
        dataYMax = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                dataXMin = Math.min(dataXMin, e.getX() - half);
                dataXMax = Math.max(dataXMax, e.getX() + half);
                dataYMin = Math.min(dataYMin, e.getY());
                dataYMax = Math.max(dataYMax, e.getY());
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float yMin = axisLeft.getAxisMinimum() != null ? axisLeft.getAxisMinimum() : dataYMin;
        float yMax = axisLeft.getAxisMaximum() != null ? axisLeft.getAxisMaximum() : dataYMax;
        if (yMax <= yMin) yMax = yMin + 1;
        float xMin = dataXMin;
        float xMax = dataXMax > dataXMin ? dataXMax : dataXMin + 1;

        List<Float> yValues = yLabelValues(yMin, yMax, axisLeft.getLabelCount());
        List<Float> xValues = xLabelValues();

        // Reserve room for the axis labels around the plot.
        RectF plot = new RectF(area);
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        if (axisLeft.isEnabled() && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            plot.left += widestLabel(axisLeft, yValues) + dp(6);
        textPaint.setTextSize(dp(axisRight.getTextSize()));
        if (axisRight.isEnabled() && axisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            plot.right -= widestLabel(axisRight, yValues) + dp(6);
        if (axisLeft.isEnabled() || axisRight.isEnabled()) plot.top += textPaint.getTextSize() / 2f;
        if (xAxis.isEnabled()) {
            float labelHeight = dp(xAxis.getTextSize()) + dp(6);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) plot.bottom -= labelHeight;
            else plot.top += labelHeight;
        }
        if (plot.width() <= 0 || plot.height() <= 0) return;

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }

        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.LTGRAY);
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled())
            for (float v : yValues) canvas.drawLine(plot.left, toPixelY(v, yMin, yMax, plot), plot.right, toPixelY(v, yMin, yMax, plot), paint);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled())
            for (float v : xValues) canvas.drawLine(toPixelX(v, xMin, xMax, plot), plot.top, toPixelX(v, xMin, xMax, plot), plot.bottom, paint);

        drawBars(canvas, plot, xMin, xMax, yMin, yMax);

        paint.setColor(Color.GRAY);
        textPaint.setColor(Color.DKGRAY);
        if (xAxis.isEnabled()) {
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            float lineY = bottom ? plot.bottom : plot.top;
            canvas.drawLine(plot.left, lineY, plot.right, lineY, paint);
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = bottom ? plot.bottom + dp(3) + textPaint.getTextSize() : plot.top - dp(3);
            for (float v : xValues)
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(v, xAxis), toPixelX(v, xMin, xMax, plot), baseline, textPaint);
        }
        drawYAxis(canvas, axisLeft, true, yValues, plot, yMin, yMax);
        drawYAxis(canvas, axisRight, false, yValues, plot, yMin, yMax);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawBars(Canvas canvas, RectF plot, float xMin, float xMax, float yMin, float yMax) {
        float half = data.getBarWidth() / 2f;
        float zero = toPixelY(Math.max(yMin, Math.min(yMax, 0f)), yMin, yMax, plot);
        textPaint.setTextSize(dp(data.getValueTextSize()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.save();
        canvas.clipRect(plot);
        for (IBarDataSet set : data.getDataSets()) {
            boolean drawValues = set.isDrawValuesEnabled() && data.getValueTextSize() > 0
                    && set.getEntryCount() <= maxVisibleValueCount;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = toPixelX(e.getX() - half, xMin, xMax, plot);
                float right = toPixelX(e.getX() + half, xMin, xMax, plot);
                float valueY = toPixelY(e.getY(), yMin, yMax, plot);
                if (drawBarShadow) {
                    paint.setColor(Color.argb(60, 0, 0, 0));
                    canvas.drawRect(left, plot.top, right, plot.bottom, paint);
                }
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(valueY, zero), right, Math.max(valueY, zero), paint);
                if (drawValues) {
                    float top = Math.min(valueY, zero);
                    float baseline = drawValueAboveBar ? top - dp(2) : top + textPaint.getTextSize() + dp(2);
                    textPaint.setColor(data.getValueTextColor());
                    canvas.drawText(data.getValueFormatter().getFormattedValue(e.getY()), (left + right) / 2f, baseline, textPaint);
                }
            }
        }
        canvas.restore();
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean leftSide, List<Float> values, RectF plot, float yMin, float yMax) {
        if (!axis.isEnabled()) return;
        float x = leftSide ? plot.left : plot.right;
        canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(Color.DKGRAY);
        boolean outside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        // Outside labels sit beyond the axis line, inside ones just within the plot.
        boolean alignRight = leftSide == outside;
        textPaint.setTextAlign(alignRight ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float textX = leftSide ? (outside ? x - dp(4) : x + dp(4)) : (outside ? x + dp(4) : x - dp(4));
        for (float v : values)
            canvas.drawText(axis.getValueFormatter().getAxisLabel(v, axis), textX,
                    toPixelY(v, yMin, yMax, plot) + textPaint.getTextSize() / 3f, textPaint);
    }

    private float widestLabel(AxisBase axis, List<Float> values) {
        float widest = 0;
        for (float v : values) widest = Math.max(widest, textPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        return widest;
    }

    /** The distinct bar positions, thinned out evenly when there are more than the x label count. */
    private List<Float> xLabelValues() {
        TreeSet<Float> positions = new TreeSet<>();
        for (IBarDataSet set : data.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) positions.add(set.getEntryForIndex(i).getX());
        List<Float> all = new ArrayList<>(positions);
        int step = (int) Math.ceil(all.size() / (double) xAxis.getLabelCount());
        List<Float> shown = new ArrayList<>();
        for (int i = 0; i < all.size(); i += Math.max(1, step)) shown.add(all.get(i));
        return shown;
    }

    /**
     * Label values at a round step (1, 2 or 5 times a power of ten) close to range / count,
     * starting from the first multiple of the step at or above min. For -0.04..4.96 and a count of
     * 4 the step is 1, giving 0, 1, 2, 3, 4.
     */
    private static List<Float> yLabelValues(float min, float max, int count) {
        List<Float> values = new ArrayList<>();
        double raw = (max - min) / Math.max(1, count);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double residual = raw / magnitude;
        double step = (residual < 1.5 ? 1 : residual < 3 ? 2 : residual < 7 ? 5 : 10) * magnitude;
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            values.add((float) (Math.abs(v) < step * 1e-6 ? 0 : v));
        }
        return values;
    }

    private static float toPixelX(float x, float xMin, float xMax, RectF plot) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    private static float toPixelY(float y, float yMin, float yMax, RectF plot) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }
}
