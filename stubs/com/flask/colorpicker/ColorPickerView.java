// Stand-in for the colorpicker library's ColorPickerView (not served by any registry): draws rings
// of colour dots (hue round the circle, saturation outwards) and keeps the colour last tapped;
// only the members this app and the stand-in dialog builder use.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /**
     * This stub's enum holds only FLOWER, while the library's WHEEL_TYPE also offers CIRCLE.
     */
    public enum WHEEL_TYPE {
        /** Dots that grow towards the rim. */
        FLOWER
    }

    private static final class Dot {
        final float x;
        final float y;
        final float radius;
        final int color;

        Dot(float x, float y, float radius, int color) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.color = color;
        }
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Dot> dots = new ArrayList<>();
    private int density = 10;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.DKGRAY);
    }

    /** Number of rings of dots, counting the white centre; at least 2. */
    public void setDensity(int density) {
        this.density = Math.max(2, density);
        layoutDots(getWidth(), getHeight());
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: as wide as allowed, but no taller than allowed.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = (int) (280 * getResources().getDisplayMetrics().density);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutDots(w, h);
    }

    private void layoutDots(int w, int h) {
        dots.clear();
        float cx = w / 2f;
        float cy = h / 2f;
        float step = Math.min(w, h) / 2f / (density - 0.5f);
        if (step <= 0) {
            return;
        }
        float[] hsv = new float[3];
        for (int ring = 0; ring < density; ring++) {
            float saturation = ring / (float) (density - 1);
            float radius = step * (0.25f + 0.2f * saturation);
            int count = ring == 0 ? 1 : 6 * ring;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                hsv[0] = (float) Math.toDegrees(angle);
                hsv[1] = saturation;
                hsv[2] = 1f;
                dots.add(new Dot(cx + (float) (Math.cos(angle) * ring * step),
                        cy - (float) (Math.sin(angle) * ring * step), radius, Color.HSVToColor(hsv)));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Dot dot : dots) {
            fillPaint.setColor(dot.color);
            canvas.drawCircle(dot.x, dot.y, dot.radius, fillPaint);
            if (dot.color == (selectedColor | 0xFF000000)) {
                canvas.drawCircle(dot.x, dot.y, dot.radius, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            Dot nearest = null;
            float best = Float.MAX_VALUE;
            for (Dot dot : dots) {
                float dx = dot.x - event.getX();
                float dy = dot.y - event.getY();
                float d = dx * dx + dy * dy;
                if (d < best) {
                    best = d;
                    nearest = dot;
                }
            }
            if (nearest != null) {
                selectedColor = nearest.color;
                invalidate();
            }
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
