// Stand-in for MPAndroidChart's Chart base view (the library is not served by any registry): the parts PieChart and BarChart share in this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/**
 * A view that holds chart data and draws it inside its padding and extra offsets. Subclasses draw
 * the plot itself. Without data a short notice is drawn instead.
 */
public abstract class Chart<D extends ChartData<?>> extends View {

    protected D data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private float extraLeft, extraTop, extraRight, extraBottom;

    protected final float density;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Extra space in dp kept free around the chart, on top of the view's padding. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    /** Markers are pop-ups on highlighted values; this stand-in shows none, so the switch changes nothing. */
    public void setDrawMarkers(boolean enabled) {
    }

    public void setData(D data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public D getData() {
        return data;
    }

    /** Re-reads the data (ranges, totals) after it was changed and redraws. */
    public void notifyDataSetChanged() {
        onDataChanged();
        invalidate();
    }

    protected void onDataChanged() {
    }

    /** Whether there is anything to plot. */
    protected abstract boolean hasValues();

    /** Draws the plot inside area. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    protected float dp(float value) {
        return value * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight), getHeight() - getPaddingBottom() - dp(extraBottom));
        if (data == null || !hasValues()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        if (area.width() > 0 && area.height() > 0) drawChart(canvas, area);
    }
}
