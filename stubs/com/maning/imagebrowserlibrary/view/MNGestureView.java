/*
 * Stand-in for MNImageBrowser's MNGestureView: a frame around the picture pager that, when the
 * pull-down gesture is on, takes over a downward drag. It reports the drag distance while the
 * finger moves (onSwiping), then on release either a swipe far enough to close the browser
 * (downSwipe, past a quarter of its height) or a drag given up (overSwipe).
 */
package com.maning.imagebrowserlibrary.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MNGestureView extends FrameLayout {

    public interface OnSwipeListener {
        void downSwipe();

        void overSwipe();

        void onSwiping(float deltaY);
    }

    private final int touchSlop;
    private OnSwipeListener onSwipeListener;
    private boolean pullDownEnabled;
    private float downX;
    private float downY;

    public MNGestureView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    public void setPullDownEnabled(boolean enabled) {
        pullDownEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // a drag mostly downwards is a swipe; sideways drags stay with the pager
                return pullDownEnabled && onSwipeListener != null && dy > touchSlop && dy > Math.abs(dx);
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onSwipeListener == null) {
            return false;
        }
        float dy = ev.getRawY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                onSwipeListener.onSwiping(dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (dy > getHeight() / 4f) {
                    onSwipeListener.downSwipe();
                } else {
                    onSwipeListener.overSwipe();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onSwipeListener.overSwipe();
                return true;
            default:
                return false;
        }
    }
}
