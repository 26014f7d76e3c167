/*
 * Stand-in for SmartRefreshLayout 1.0.3's SmartRefreshLayout: a layout around one content view (a
 * RecyclerView or a WebView) with a header above it and a footer below it, both made by the global
 * creators. Pulling down while the content is at its top, then releasing past the header height,
 * starts a refresh; pulling up while the content is at its end, past the footer height, starts a
 * load-more. Either one needs its listener and its enable flag. While refreshing or loading, the
 * content stays moved by the header or footer height until finishRefresh()/finishLoadmore().
 * There is no animation: the content follows the finger and jumps back.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * The setters and finish calls here return nothing, whereas the library's versions return the
 * layout so that calls can be chained.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int[] mPrimaryColors;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private float mDragRate = 0.5f;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private RefreshState mState = RefreshState.None;

    /** Offset of the content: above 0 the header is uncovered, below 0 the footer. */
    private int mSpinner;
    private int mHeaderHeight;
    private int mFooterHeight;
    private int mHeaderBackgroundColor;
    private final Paint mPaint = new Paint();

    private final int mTouchSlop;
    private float mDownY;
    private boolean mDragging;
    private boolean mPullingDown;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public void requestDrawBackgoundForHeader(int backgroundColor) {
            mHeaderBackgroundColor = backgroundColor;
            invalidate();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    // ---- settings ----

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mRefreshListener = listener;
        mLoadmoreListener = listener;
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    @Override
    public boolean isEnableLoadmore() {
        return mEnableLoadmore;
    }

    @Override
    public void setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        mPrimaryColors = colors;
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
        if (mFooter != null) {
            mFooter.setPrimaryColors(colors);
        }
    }

    @Override
    public void setDragRate(float rate) {
        mDragRate = rate;
    }

    // ---- refresh and load-more ----

    private boolean canRefresh() {
        return mEnableRefresh && mRefreshListener != null;
    }

    private boolean canLoadmore() {
        return mEnableLoadmore && mLoadmoreListener != null;
    }

    /** Shows the header at once; onRefresh follows from the message queue. */
    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !canRefresh()) {
            return false;
        }
        showRefreshing();
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.Refreshing && mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    @Override
    public void finishRefresh() {
        if (mState != RefreshState.Refreshing) {
            return;
        }
        if (mHeader != null) {
            mHeader.onFinish(this, true);
        }
        moveSpinner(0);
        setState(RefreshState.None);
    }

    @Override
    public void finishLoadmore() {
        if (mState != RefreshState.Loading) {
            return;
        }
        if (mFooter != null) {
            mFooter.onFinish(this, true);
        }
        moveSpinner(0);
        setState(RefreshState.None);
    }

    private void showRefreshing() {
        setState(RefreshState.Refreshing);
        moveSpinner(headerHeight());
        if (mHeader != null) {
            mHeader.onStartAnimator(this, headerHeight(), headerHeight());
        }
    }

    private void startRefresh() {
        showRefreshing();
        mRefreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        setState(RefreshState.Loading);
        moveSpinner(-footerHeight());
        if (mFooter != null) {
            mFooter.onStartAnimator(this, footerHeight(), footerHeight());
        }
        mLoadmoreListener.onLoadmore(this);
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
        if (mFooter != null) {
            mFooter.onStateChanged(this, old, state);
        }
    }

    /** Header height once laid out; until then a default, so autoRefresh() works before layout. */
    private int headerHeight() {
        return mHeaderHeight > 0 ? mHeaderHeight : DensityUtil.dp2px(60);
    }

    private int footerHeight() {
        return mFooterHeight > 0 ? mFooterHeight : DensityUtil.dp2px(60);
    }

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
        invalidate();
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev.getY());
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev.getY());
                }
                if (mDragging) {
                    dragTo(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    dragTo(ev.getY());
                    mDragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Starts a drag when the finger has moved past the touch slop in a direction that is allowed. */
    private void startDragIfPulled(float y) {
        if (mState != RefreshState.None) {
            return;
        }
        float dy = y - mDownY;
        View content = getContentView();
        if (dy > mTouchSlop && canRefresh() && (content == null || !content.canScrollVertically(-1))) {
            mDragging = true;
            mPullingDown = true;
        } else if (dy < -mTouchSlop && canLoadmore() && (content == null || !content.canScrollVertically(1))) {
            mDragging = true;
            mPullingDown = false;
        }
    }

    private void dragTo(float y) {
        int offset = (int) ((y - mDownY) * mDragRate);
        if (mPullingDown) {
            offset = Math.max(0, offset);
            int height = headerHeight();
            moveSpinner(offset);
            setState(offset >= height ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            if (mHeader != null) {
                mHeader.onPullingDown(offset / (float) height, offset, height, height);
            }
        } else {
            offset = Math.max(0, -offset);
            int height = footerHeight();
            moveSpinner(-offset);
            setState(offset >= height ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
            if (mFooter != null) {
                mFooter.onPullingUp(offset / (float) height, offset, height, height);
            }
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (mState == RefreshState.ReleaseToLoad) {
            startLoadmore();
        } else {
            if (mPullingDown && mHeader != null) {
                mHeader.onReleasing(0, 0, headerHeight(), headerHeight());
            } else if (!mPullingDown && mFooter != null) {
                mFooter.onPullReleasing(0, 0, footerHeight(), footerHeight());
            }
            moveSpinner(0);
            setState(RefreshState.None);
        }
    }

    // ---- children ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addHeaderAndFooter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addHeaderAndFooter();
    }

    private void addHeaderAndFooter() {
        if (mHeader == null && sHeaderCreater != null) {
            mHeader = sHeaderCreater.createRefreshHeader(getContext(), this);
            addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (mPrimaryColors != null) {
                mHeader.setPrimaryColors(mPrimaryColors);
            }
        }
        if (mFooter == null && sFooterCreater != null) {
            mFooter = sFooterCreater.createRefreshFooter(getContext(), this);
            addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (mPrimaryColors != null) {
                mFooter.setPrimaryColors(mPrimaryColors);
            }
        }
    }

    /** The first child that is neither the header nor the footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((mHeader == null || child != mHeader.getView()) && (mFooter == null || child != mFooter.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int width = 0;
        int height = 0;
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int wrap = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (mHeader != null) {
            mHeader.getView().measure(exactWidth, wrap);
        }
        if (mFooter != null) {
            mFooter.getView().measure(exactWidth, wrap);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContentView();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        if (mHeader != null) {
            View header = mHeader.getView();
            int headerHeight = header.getMeasuredHeight();
            header.layout(0, -headerHeight, width, 0);
            if (headerHeight != mHeaderHeight) {
                mHeaderHeight = headerHeight;
                mHeader.onInitialized(mKernel, headerHeight, headerHeight);
                if (mState == RefreshState.Refreshing) {
                    moveSpinner(headerHeight());
                }
            }
        }
        if (mFooter != null) {
            View footer = mFooter.getView();
            int footerHeight = footer.getMeasuredHeight();
            footer.layout(0, height, width, height + footerHeight);
            if (footerHeight != mFooterHeight) {
                mFooterHeight = footerHeight;
                mFooter.onInitialized(mKernel, footerHeight, footerHeight);
                if (mState == RefreshState.Loading) {
                    moveSpinner(-footerHeight());
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mHeaderBackgroundColor != 0 && mSpinner > 0) {
            mPaint.setColor(mHeaderBackgroundColor);
            canvas.drawRect(0, 0, getWidth(), mSpinner, mPaint);
        }
        super.dispatchDraw(canvas);
    }
}
