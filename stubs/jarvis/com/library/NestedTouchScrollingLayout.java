// Stand-in for NestedTouchScrollingLayout (the library is not served by any registry): only the members this app calls.
package jarvis.com.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that works as a sheet moved up and down with a finger. Its position is its
 * translationY, the "offset": 0 is fully open, and for a bottom sheet the offset grows as the sheet
 * is pulled down, up to the height minus the locked bottom (the peek height). peek animates to an
 * offset, expand animates to 0.
 *
 * A vertical drag is taken from the children only when the sheet can move that way and, when the
 * sheet is fully open, the content under the finger cannot scroll that way itself. Registered
 * INestChildScrollChange callbacks hear every offset change, the end of each drag with its
 * velocity, every finger lift, horizontal drags left to the children, and state changes. Without
 * callbacks a released sheet settles at the nearest end (or the one it was flung to); with them,
 * the callbacks decide, e.g. by calling peek or expand.
 */
public class NestedTouchScrollingLayout extends FrameLayout {

    /** Sheet directions for setSheetDirection. */
    public static final int SHEET_DIRECTION_ALL = 0;
    public static final int SHEET_DIRECTION_TOP = 1;
    public static final int SHEET_DIRECTION_BOTTOM = 2;

    /** States told to onNestScrollingState. */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface INestChildScrollChange {

        /** The offset changed to offset, having moved by distance (positive is downwards). */
        void onNestChildScrollChange(float offset, float distance);

        /** A drag of the sheet ended at offset with this vertical velocity in px/s (negative is upwards). */
        void onNestChildScrollRelease(float offset, int velocityY);

        /** A finger left the sheet, whether or not it dragged it; offset is the position then. */
        void onFingerUp(float offset);

        /** A horizontal drag, left to the children: down is where it started, the distances are since the last move. */
        void onNestChildHorizationScroll(MotionEvent down, float distanceX, float distanceY);

        /** One of the SCROLL_STATE_ values. */
        void onNestScrollingState(int state);
    }

    private final List<INestChildScrollChange> callbacks = new ArrayList<>();
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private int sheetDirection = SHEET_DIRECTION_ALL;
    private boolean lockBottom;
    private int lockBottomHeight;

    private VelocityTracker velocityTracker;
    private MotionEvent downEvent;
    private float downRawX, downRawY, lastRawX, lastRawY;
    private boolean dragging;
    private int state = SCROLL_STATE_IDLE;
    private ValueAnimator settleAnimator;

    public NestedTouchScrollingLayout(Context context) {
        this(context, null);
    }

    public NestedTouchScrollingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** SHEET_DIRECTION_BOTTOM: opens upwards, offsets 0..range; TOP: offsets -range..0; ALL: both. */
    public void setSheetDirection(int direction) {
        this.sheetDirection = direction;
        setTranslationY(clampOffset(getTranslationY()));
    }

    /** When locked, bottom pixels of the sheet always stay in view, so the range is the height minus bottom. */
    public void setLockBottom(boolean lock, int bottom) {
        this.lockBottom = lock;
        this.lockBottomHeight = Math.max(0, bottom);
        setTranslationY(clampOffset(getTranslationY()));
    }

    public void registerNestScrollChildCallback(INestChildScrollChange callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    /** Moves the sheet to this offset (kept within range) with a short animation. */
    public void peek(int offset) {
        animateTo(clampOffset(offset));
    }

    /** Opens the sheet fully, i.e. moves it to offset 0. */
    public void expand() {
        animateTo(0);
    }

    /** Whether the sheet may start or continue a drag now; subclasses can veto drags. */
    protected boolean canDrag() {
        return true;
    }

    /** How far the sheet can move from fully open; 0 until it is laid out. */
    private float range() {
        int height = getHeight();
        return lockBottom ? Math.max(0, height - lockBottomHeight) : height;
    }

    private float clampOffset(float offset) {
        if (getHeight() == 0) return offset; // not laid out yet: the range is unknown
        float range = range();
        float min = sheetDirection == SHEET_DIRECTION_BOTTOM ? 0 : -range;
        float max = sheetDirection == SHEET_DIRECTION_TOP ? 0 : range;
        return Math.max(min, Math.min(max, offset));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setTranslationY(clampOffset(getTranslationY()));
    }

    private void moveTo(float offset) {
        float old = getTranslationY();
        if (offset == old) return;
        setTranslationY(offset);
        for (INestChildScrollChange callback : new ArrayList<>(callbacks)) callback.onNestChildScrollChange(offset, offset - old);
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (INestChildScrollChange callback : new ArrayList<>(callbacks)) callback.onNestScrollingState(newState);
    }

    private void animateTo(float target) {
        if (settleAnimator != null) settleAnimator.cancel();
        float start = getTranslationY();
        if (start == target) {
            setState(SCROLL_STATE_IDLE);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(start, target);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> moveTo((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (settleAnimator == animation) settleAnimator = null;
                if (!cancelled) setState(SCROLL_STATE_IDLE);
            }
        });
        settleAnimator = animator;
        setState(SCROLL_STATE_SETTLING);
        animator.start();
    }

    // ---- touches ---------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                if (!dragging) {
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && canDrag() && sheetCanTake(dy, event.getX(), event.getY())) {
                        startDrag(event);
                    } else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        reportHorizontal(event);
                    }
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onFingerLifted(event, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                if (!dragging) {
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) && canDrag()) startDrag(event);
                    else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) reportHorizontal(event);
                } else if (canDrag()) {
                    moveTo(clampOffset(getTranslationY() + event.getRawY() - lastRawY));
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onFingerLifted(event, event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                return true;
            default:
                return true;
        }
    }

    private void onDown(MotionEvent event) {
        if (settleAnimator != null) settleAnimator.cancel();
        if (state == SCROLL_STATE_SETTLING) setState(SCROLL_STATE_IDLE);
        dragging = false;
        downRawX = lastRawX = event.getRawX();
        downRawY = lastRawY = event.getRawY();
        if (downEvent != null) downEvent.recycle();
        downEvent = MotionEvent.obtain(event);
        if (velocityTracker != null) velocityTracker.clear();
        trackVelocity(event);
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        // Raw coordinates, as the sheet itself moves under the finger.
        MotionEvent raw = MotionEvent.obtain(event);
        raw.setLocation(event.getRawX(), event.getRawY());
        velocityTracker.addMovement(raw);
        raw.recycle();
    }

    private void startDrag(MotionEvent event) {
        dragging = true;
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        setState(SCROLL_STATE_DRAGGING);
    }

    private void reportHorizontal(MotionEvent event) {
        float distanceX = lastRawX - event.getRawX();
        float distanceY = lastRawY - event.getRawY();
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        for (INestChildScrollChange callback : new ArrayList<>(callbacks))
            callback.onNestChildHorizationScroll(downEvent != null ? downEvent : event, distanceX, distanceY);
    }

    private void onFingerLifted(MotionEvent event, boolean cancelled) {
        float velocityY = 0;
        if (velocityTracker != null && !cancelled) {
            trackVelocity(event);
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            velocityY = velocityTracker.getYVelocity();
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        boolean wasDragging = dragging;
        dragging = false;
        float offset = getTranslationY();
        for (INestChildScrollChange callback : new ArrayList<>(callbacks)) callback.onFingerUp(offset);
        if (!wasDragging) return;
        setState(SCROLL_STATE_IDLE);
        if (callbacks.isEmpty()) settle(velocityY);
        else for (INestChildScrollChange callback : new ArrayList<>(callbacks)) callback.onNestChildScrollRelease(offset, (int) velocityY);
    }

    /** Goes to the end the sheet was flung towards, or else to the nearest of its ends and 0. */
    private void settle(float velocityY) {
        float offset = getTranslationY();
        float range = range();
        float[] stops = {clampOffset(-range), 0, clampOffset(range)};
        float target = 0;
        if (Math.abs(velocityY) > minFlingVelocity) {
            target = velocityY > 0 ? stops[2] : stops[0];
            // Flinging from one end towards the middle stops at 0 first.
            if ((velocityY > 0 && offset < 0) || (velocityY < 0 && offset > 0)) target = 0;
        } else {
            for (float stop : stops) if (Math.abs(stop - offset) < Math.abs(target - offset)) target = stop;
        }
        animateTo(target);
    }

    /**
     * Whether a vertical drag by dy should move the sheet rather than the content at (x, y): the
     * sheet must be able to move that way, and when it is fully open the content under the finger
     * gets the drag if it can scroll that way.
     */
    private boolean sheetCanTake(float dy, float x, float y) {
        float offset = getTranslationY();
        if (clampOffset(offset + dy) == offset) return false;
        if (offset != 0) return true;
        return !childCanScroll(this, x, y, dy > 0 ? -1 : 1);
    }

    private static boolean childCanScroll(ViewGroup parent, float x, float y, int direction) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != VISIBLE) continue;
            float localX = x + parent.getScrollX() - child.getLeft() - child.getTranslationX();
            float localY = y + parent.getScrollY() - child.getTop() - child.getTranslationY();
            if (localX < 0 || localY < 0 || localX >= child.getWidth() || localY >= child.getHeight()) continue;
            if (child.canScrollVertically(direction)) return true;
            if (child instanceof ViewGroup && childCanScroll((ViewGroup) child, localX, localY, direction)) return true;
        }
        return false;
    }
}
