// Stand-in for SwipeBack's SwipeBackLayout (not served by any registry): a layout whose content can
// be dragged away from the top edge; the listener follows the drag, and a drag past a third of the
// height closes the activity. Only the members this app calls.
package com.liuguangqiang.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    /**
     * Only TOP exists in this stub; the library's DragEdge also has LEFT, RIGHT and BOTTOM.
     */
    public enum DragEdge {
        /** The content is pulled down, starting from the top. */
        TOP
    }

    public interface SwipeBackListener {
        /**
         * fractionAnchor is the drag distance over the distance that closes the screen (capped at
         * 1); fractionScreen is the drag distance over the layout height.
         */
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    private static final float FINISH_FRACTION = 1f / 3f;

    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.TOP;
    private SwipeBackListener listener;
    private float downX;
    private float downY;
    private boolean dragging;
    private float offset;
    private ValueAnimator animator;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                }
                if (dragging) {
                    cancelAnimation();
                    setDragOffset(Math.max(0f, ev.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset > finishDistance()) {
                        animateTo(getHeight(), true);
                    } else {
                        animateTo(0f, false);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    /** A mostly downward move past the touch slop, where nothing under the finger can scroll up. */
    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return dragEdge == DragEdge.TOP && dy > touchSlop && dy > Math.abs(dx)
                && !canScrollUp(this, downX, downY);
    }

    private static boolean canScrollUp(View view, float x, float y) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            float localX = x + group.getScrollX();
            float localY = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && localX >= child.getLeft() && localX < child.getRight()
                        && localY >= child.getTop() && localY < child.getBottom()
                        && canScrollUp(child, localX - child.getLeft(), localY - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }

    private float finishDistance() {
        return Math.max(1f, getHeight() * FINISH_FRACTION);
    }

    private void setDragOffset(float newOffset) {
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
        if (listener != null) {
            float fractionAnchor = Math.min(1f, offset / finishDistance());
            float fractionScreen = getHeight() > 0 ? Math.min(1f, offset / getHeight()) : 0f;
            listener.onViewPositionChanged(fractionAnchor, fractionScreen);
        }
    }

    private void animateTo(float target, boolean finishWhenDone) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setDragOffset((float) a.getAnimatedValue()));
        if (finishWhenDone) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Activity activity = findActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
