/*
 * Shows the load-more footer for a SmartRefreshLayout as a centered image that plays a
 * frame-sequence animation. All three constructors lead into initView, which builds the view tree,
 * prepares the animation and reads the XML styling attributes. Until the refresh layout passes in
 * its kernel through onInitialized, color changes affect only this view's own background; after
 * that they are also forwarded to the kernel. The animation runs from onStartAnimator to onFinish,
 * and the pull and drag callbacks leave the view as it is.
 */
package miderex.app.widght;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import miderex.app.R;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

@SuppressWarnings("unused")
public class ModernSkyFooter extends RelativeLayout implements RefreshFooter {

    /**
     * Null until onInitialized runs, so colors applied from XML during construction change only
     * the local background.
     */
    protected RefreshKernel mRefreshKernel;
    private ImageView mRefreshView;
    protected int mBackgroundColor;
    /**
     * Reported through isSupportHorizontalDrag and settable from XML or setEnableHorizontalDrag.
     */
    private boolean mEnableHorizontalDrag = false;
    protected SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    /**
     * Built once in initView and bound to mRefreshView; only the start and finish callbacks start
     * and stop it.
     */
    private AnimationsContainer.FramesSequenceAnimation animation;

    public ModernSkyFooter(@NonNull Context context) {
        this(context,null);
    }
    public ModernSkyFooter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }
    public ModernSkyFooter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs,defStyleAttr);
    }

    /**
     * @param context 上下文
     * @param attrs 属性
     * @param defStyleAttr 默认的样式
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Sixty dp converted to pixels, so the footer keeps the same physical minimum height on
        // any screen density.
        setMinimumHeight(DensityUtil.dp2px(60));
        LinearLayout linearLayout = new LinearLayout(context);
        // The wrapper holds the image and is centered in this RelativeLayout by the
        // CENTER_IN_PARENT rule added below.
        linearLayout.setId(android.R.id.widget_frame);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mRefreshView = new ImageView(context);
        LinearLayout.LayoutParams headerLpfull = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(mRefreshView, headerLpfull);
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.addRule(CENTER_IN_PARENT);
        this.addView(linearLayout, llp);

        //开始设置动画
        if(animation == null) {
            animation = AnimationsContainer.getInstance(context)
                    .setFPS(25)
                    .setResId(R.array.refresh_anim)
                    .createProgressDialogAnim(mRefreshView);
        }
        //设置基本样式
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ModernSkyFooter);
        mEnableHorizontalDrag = ta.getBoolean(R.styleable.ModernSkyFooter_srlEnableHorizontalDrag, mEnableHorizontalDrag);
        // The default is 0, which is transparent black, so an attribute explicitly set to
        // 0x00000000 looks the same as a missing one and is skipped below.
        int primary = ta.getColor(R.styleable.ModernSkyFooter_srlPrimaryColor, 0x00000000);
        int accent = ta.getColor(R.styleable.ModernSkyFooter_srlAccentColor, 0x00000000);
        // The integer attribute is used directly as an index into SpinnerStyle.values(), so it
        // must be a valid ordinal. When the attribute is absent, the ordinal of Translate is kept.
        mSpinnerStyle = SpinnerStyle.values()[ta.getInt(R.styleable.ModernSkyFooter_srlClassicsSpinnerStyle,mSpinnerStyle.ordinal())];

        if (primary != 0) {
            setPrimaryColor(primary);
        }
        if (accent != 0) {
            setAccentColor(primary);
        }
        // A TypedArray must be recycled once its values have been read.
        ta.recycle();
    }



    public ModernSkyFooter setEnableHorizontalDrag(boolean enable){
        mEnableHorizontalDrag = enable;
        return this;
    }
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }
    public ModernSkyFooter setSpinnerStyle(SpinnerStyle mode) {
        mSpinnerStyle = mode;
        return this;
    }
    public ModernSkyFooter setAccentColor(@ColorInt int accentColor) {
        return this;
    }
    /**
     * 设置主要颜色
     * @param primaryColor   背景颜色
     * @return this
     */
    public ModernSkyFooter setPrimaryColor(@ColorInt int primaryColor) {
        // Stored so that onInitialized can hand the color to a kernel that attaches later.
        mBackgroundColor = primaryColor;
        setBackgroundColor(primaryColor);

        if (mRefreshKernel != null) {
            mRefreshKernel.requestDrawBackgoundForHeader(mBackgroundColor);
        }
        return this;
    }

    public ModernSkyFooter setPrimaryColorId(@ColorRes int colorId) {
        setPrimaryColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public ModernSkyFooter setAccentColorId(@ColorRes int colorId) {
        setAccentColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    @Deprecated()//过时的方法
    public void setPrimaryColors(int... colors) {
        // An empty array changes nothing. One element sets only the primary color. For {red,
        // blue}, red becomes the primary color and blue is passed to setAccentColor.
        if (colors.length > 0) {
            setPrimaryColor(colors[0]);
        }
        if (colors.length > 1) {
            setAccentColor(colors[1]);
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        mRefreshKernel = kernel;
        // Sends the current background at once. It is still 0 if no primary color was ever set.
        mRefreshKernel.requestDrawBackgoundForHeader(mBackgroundColor);
    }

    @Override
    public void onPullingUp(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {}

    @Override
    public boolean isSupportHorizontalDrag() {
        return mEnableHorizontalDrag;
    }

    @Override
    public void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int footerHeight, int extendHeight) {
        // Starts the frame animation when loading begins.
        animation.start();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Stops the frame animation as soon as loading ends, whether or not it succeeded.
        animation.stop();
        // The return value is how many milliseconds the refresh layout waits before closing the
        // footer. Zero closes it right away; the header uses 400 instead.
        return 0;
    }

    @Override
    public boolean setLoadmoreFinished(boolean finished) {
        // Returning false tells the refresh layout that this footer does not show a no-more-data
        // state of its own.
        return false;
    }
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }
}
