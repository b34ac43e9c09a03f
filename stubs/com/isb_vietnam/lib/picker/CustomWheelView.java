/*
 * Stand-in for com.isb_vietnam.lib.picker.CustomWheelView (a picker library no registry serves):
 * a vertical wheel showing visibleItems rows from a TextWheelAdapter, the current item in the
 * middle between two lines. It is dragged and flung by touch and settles on the row nearest the
 * middle; a tap on a row is reported to clickingListeners; each change of the middle row goes to
 * changingListeners; the end of a movement goes to scrollingListeners.
 */
package com.isb_vietnam.lib.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import wheeladapter.TextWheelAdapter;

public class CustomWheelView extends View {
    /** Duration of a settle or of an animated setCurrentItem. */
    private static final int SCROLL_DURATION = 400;

    public final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    public final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    public final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private TextWheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean cyclic = false;

    /** Height of one row in px, known after measuring. */
    private int itemHeight = 0;
    /**
     * How far, in px, the rows are drawn below their resting place. It stays within half a row
     * (or one row past either end of a non-cyclic wheel), because moving further makes the next
     * row the current one.
     */
    private int scrollingOffset = 0;

    private Scroller scroller;
    private int lastScrollY;
    /** The scroller is running (a fling, a settle or an animated setCurrentItem). */
    private boolean animating = false;
    /** A movement is under way; scrolling listeners are told when it ends. */
    private boolean scrolling = false;

    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();
    /** Row views, one per drawing slot, handed back to the adapter to be filled again. */
    private View[] rows = new View[0];

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new Gestures());
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void setViewAdapter(TextWheelAdapter adapter) {
        this.adapter = adapter;
        rows = new View[0];
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** The interpolator of settles and animated moves; a fling in progress stops. */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        animating = false;
        scroller = new Scroller(getContext(), interpolator);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items is wrapped on a cyclic wheel and ignored otherwise. Animated, the
     * wheel rolls there (the short way round when cyclic), passing the rows in between.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = wrap(index, count);
        }
        if (animated && itemHeight > 0) {
            int steps = index - currentItem;
            if (cyclic) {
                if (steps > count / 2) {
                    steps -= count;
                } else if (steps < -count / 2) {
                    steps += count;
                }
            }
            if (steps == 0 && scrollingOffset == 0) {
                return;
            }
            startScrolling();
            scroller.forceFinished(true);
            lastScrollY = 0;
            // The rows move up by steps rows, and back by whatever offset they have now.
            scroller.startScroll(0, 0, 0, steps * itemHeight + scrollingOffset, SCROLL_DURATION);
            animating = true;
            postInvalidateOnAnimation();
            return;
        }
        scroller.forceFinished(true);
        animating = false;
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChanged(old, index);
        }
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static int wrap(int index, int count) {
        int result = index % count;
        return result < 0 ? result + count : result;
    }

    private void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyClicked(int index) {
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
            listener.onItemClicked(this, index);
        }
    }

    private void startScrolling() {
        scrolling = true;
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    /**
     * Moves the rows down by delta px (up when negative). Each time the offset passes half a row,
     * the next row becomes the current one; a non-cyclic wheel stops one row past its ends.
     */
    private void scrollBy(int delta) {
        int count = itemCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        scrollingOffset += delta;
        int half = itemHeight / 2;
        while (scrollingOffset > half && (cyclic || currentItem > 0)) {
            scrollingOffset -= itemHeight;
            moveTo(cyclic ? wrap(currentItem - 1, count) : currentItem - 1);
        }
        while (scrollingOffset < -half && (cyclic || currentItem < count - 1)) {
            scrollingOffset += itemHeight;
            moveTo(cyclic ? wrap(currentItem + 1, count) : currentItem + 1);
        }
        if (!cyclic) {
            scrollingOffset = Math.max(-itemHeight, Math.min(itemHeight, scrollingOffset));
        }
        invalidate();
    }

    private void moveTo(int index) {
        int old = currentItem;
        currentItem = index;
        notifyChanged(old, index);
    }

    /** Rolls the current row back to the middle, or ends the movement when it is there. */
    private void settle() {
        if (scrollingOffset == 0 || itemHeight == 0) {
            animating = false;
            finishScrolling();
            return;
        }
        scroller.forceFinished(true);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, scrollingOffset, SCROLL_DURATION);
        animating = true;
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!animating) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = lastScrollY - y;
            lastScrollY = y;
            if (delta != 0) {
                scrollBy(delta);
            }
            if (!cyclic && Math.abs(scrollingOffset) >= itemHeight) {
                // A fling has run into an end of the wheel: stop it and settle from there.
                scroller.forceFinished(true);
            }
            postInvalidateOnAnimation();
        } else {
            animating = false;
            settle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // A dialog or list around the wheel must not take the drag over.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !animating) {
            settle();
        }
        return handled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }

    private final class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (animating) {
                scroller.forceFinished(true);
                animating = false;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            scrollBy((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startScrolling();
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
            animating = true;
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (itemHeight == 0) {
                return false;
            }
            // Rows from the middle one, rounded to the nearest row.
            float fromMiddle = e.getY() - (getHeight() / 2f) - scrollingOffset;
            int rowsAway = Math.round(fromMiddle / itemHeight);
            int index = currentItem + rowsAway;
            int count = itemCount();
            if (cyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                return true;
            }
            notifyClicked(index);
            return true;
        }
    }

    /** The adapter's row for index, laid out at the given content width. */
    private View row(int slot, int index, int width) {
        if (rows.length <= slot) {
            View[] grown = new View[slot + 1];
            System.arraycopy(rows, 0, grown, 0, rows.length);
            rows = grown;
        }
        View view = adapter.getItem(index, rows[slot], null);
        if (view.getLayoutParams() == null) {
            // A row inflated without a parent has none, and TextView reads them when it draws.
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        rows[slot] = view;
        view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int rowWidth = width > 0 ? width : view.getMeasuredWidth();
        view.layout(0, 0, rowWidth, view.getMeasuredHeight());
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int count = itemCount();
        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            int widest = 0;
            for (int i = 0; i < count; i++) {
                widest = Math.max(widest, row(0, i, 0).getMeasuredWidth());
            }
            width = widest + horizontalPadding;
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        int contentWidth = Math.max(0, width - horizontalPadding);
        itemHeight = count == 0 ? 0 : row(0, Math.min(currentItem, count - 1), contentWidth).getMeasuredHeight();
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int middleTop = (getHeight() - itemHeight) / 2;
        // One row more than half the visible ones on each side, for the rows sliding in.
        int reach = visibleItems / 2 + 1;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = -reach; i <= reach; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = wrap(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = row(i + reach, index, contentWidth);
            canvas.save();
            canvas.translate(getPaddingLeft(), middleTop + i * itemHeight + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        // Lines above and below the middle row.
        canvas.drawLine(getPaddingLeft(), middleTop, getWidth() - getPaddingRight(), middleTop, linePaint);
        canvas.drawLine(getPaddingLeft(), middleTop + itemHeight, getWidth() - getPaddingRight(), middleTop + itemHeight, linePaint);
    }
}
