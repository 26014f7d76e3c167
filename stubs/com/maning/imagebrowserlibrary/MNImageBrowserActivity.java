/*
 * Stand-in for MNImageBrowser's browser activity, built in code: a black full-screen ViewPager of
 * the pictures (each loaded through the app's ImageEngine), starting at the chosen one, with an
 * "n/total" indicator at the bottom unless hidden, and the app's custom shade view laid on top.
 * Taps and long presses on a picture go to the app's listeners (a tap closes the browser when no
 * click listener is set), page changes to its OnPageChangeListener, and a downward drag to the swipe
 * listener (see MNImageBrowser). Declared in the app's manifest with the theme AppTheme.Browser.
 */
package com.maning.imagebrowserlibrary;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.maning.imagebrowserlibrary.view.MNGestureView;

/**
 * Each picture is a plain ImageView scaled to fit, so in this stub it cannot be pinched or
 * double-tapped to zoom, unlike the library's browser, which shows pictures in a zoomable photo
 * view.
 */
public class MNImageBrowserActivity extends FragmentActivity {

    private MNImageBrowser config;
    private MNGestureView gestureView;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = MNImageBrowser.current;
        if (config == null) {
            // nothing to show (the process was restarted since show was called)
            finish();
            return;
        }
        MNImageBrowser.currentActivity = this;
        if (config.screenOrientationType == ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (config.fullScreenMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(config.currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
                if (config.onPageChangeListener != null) {
                    config.onPageChangeListener.onPageSelected(position);
                }
            }
        });
        gestureView = new MNGestureView(this);
        gestureView.setPullDownEnabled(config.openPullDownGestureEffect);
        gestureView.setOnSwipeListener(MNImageBrowser.activeSwipeListener());
        gestureView.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(gestureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (!config.indicatorHide) {
            indicator = new TextView(this);
            indicator.setTextColor(Color.WHITE);
            indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = Math.round(24 * getResources().getDisplayMetrics().density);
            root.addView(indicator, params);
            showIndicator(config.currentPosition);
        }

        View shade = config.customShadeView;
        if (shade != null) {
            if (shade.getParent() != null) {
                // still in the layout of an earlier instance of this activity
                ((ViewGroup) shade.getParent()).removeView(shade);
            }
            root.addView(shade, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MNImageBrowser.currentActivity == this) {
            MNImageBrowser.currentActivity = null;
        }
        if (isFinishing() && MNImageBrowser.current == config) {
            MNImageBrowser.current = null;
        }
    }

    /** Moves the pictures down by deltaY and fades them as they go; 0 puts them back. */
    void onSwiping(float deltaY) {
        if (gestureView == null) {
            return;
        }
        float distance = Math.max(deltaY, 0);
        gestureView.setTranslationY(distance);
        gestureView.setAlpha(1 - Math.min(1f, distance / Math.max(1, gestureView.getHeight())));
    }

    private void showIndicator(int position) {
        if (indicator != null) {
            indicator.setText((position + 1) + "/" + config.imageList.size());
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return config.imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(MNImageBrowserActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final String url = config.imageList.get(position);
            if (config.imageEngine != null) {
                config.imageEngine.loadImage(MNImageBrowserActivity.this, url, imageView, null);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (config.onClickListener != null) {
                        config.onClickListener.onClick(MNImageBrowserActivity.this, imageView, position, url);
                    } else {
                        finish();
                    }
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (config.onLongClickListener == null) {
                        return false;
                    }
                    config.onLongClickListener.onLongClick(MNImageBrowserActivity.this, imageView, position, url);
                    return true;
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
