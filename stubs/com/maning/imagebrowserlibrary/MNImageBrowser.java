/*
 * Stand-in for MNImageBrowser (support-library line, as locally modified for the app): a builder
 * that opens MNImageBrowserActivity, a full-screen pager over a list of picture URLs. The options
 * of the browser being shown stay here, where the activity reads them (the custom shade view and
 * the listeners cannot travel in an Intent). The app's swipe listener, set with setSwipListener,
 * replaces the browser's built-in one, which getSwipListener returns so that the app's listener can
 * call it: it moves the picture with the finger, closes the browser on a full swipe and puts the
 * picture back otherwise.
 */
package com.maning.imagebrowserlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.AnimRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.maning.imagebrowserlibrary.listeners.OnClickListener;
import com.maning.imagebrowserlibrary.listeners.OnLongClickListener;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.maning.imagebrowserlibrary.view.MNGestureView;

import java.util.ArrayList;

public class MNImageBrowser {

    /** The options of the browser being shown, read by MNImageBrowserActivity. */
    static MNImageBrowser current;
    /** The browser activity on screen, or null. */
    static MNImageBrowserActivity currentActivity;
    private static MNGestureView.OnSwipeListener swipeListener;

    private static final MNGestureView.OnSwipeListener DEFAULT_SWIPE_LISTENER = new MNGestureView.OnSwipeListener() {
        @Override
        public void downSwipe() {
            finishImageBrowser();
        }

        @Override
        public void overSwipe() {
            if (currentActivity != null) {
                currentActivity.onSwiping(0);
            }
        }

        @Override
        public void onSwiping(float deltaY) {
            if (currentActivity != null) {
                currentActivity.onSwiping(deltaY);
            }
        }
    };

    private final Context context;
    ArrayList<String> imageList = new ArrayList<>();
    int currentPosition;
    boolean indicatorHide;
    View customShadeView;
    ImageEngine imageEngine;
    ImageBrowserConfig.ScreenOrientationType screenOrientationType;
    OnClickListener onClickListener;
    OnLongClickListener onLongClickListener;
    OnPageChangeListener onPageChangeListener;
    boolean fullScreenMode;
    int activityOpenAnime;
    boolean openPullDownGestureEffect;

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    /** The stand-in has no page transitions; every type pages plainly. */
    public MNImageBrowser setTransformType(ImageBrowserConfig.TransformType transformType) {
        return this;
    }

    public MNImageBrowser setIndicatorHide(boolean indicatorHide) {
        this.indicatorHide = indicatorHide;
        return this;
    }

    /** A view laid over the pictures, full size, that takes touches before them (null for none). */
    public MNImageBrowser setCustomShadeView(View customShadeView) {
        this.customShadeView = customShadeView;
        return this;
    }

    public MNImageBrowser setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
        return this;
    }

    public MNImageBrowser setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public MNImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType screenOrientationType) {
        this.screenOrientationType = screenOrientationType;
        return this;
    }

    public MNImageBrowser setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public MNImageBrowser setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
        return this;
    }

    public MNImageBrowser setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
        return this;
    }

    public MNImageBrowser setFullScreenMode(boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
        return this;
    }

    public MNImageBrowser setActivityOpenAnime(@AnimRes int activityOpenAnime) {
        this.activityOpenAnime = activityOpenAnime;
        return this;
    }

    public MNImageBrowser setOpenPullDownGestureEffect(boolean openPullDownGestureEffect) {
        this.openPullDownGestureEffect = openPullDownGestureEffect;
        return this;
    }

    /** Opens the browser. sharedView is the picture tapped; the stand-in opens without a shared-element transition. */
    public void show(View sharedView) {
        current = this;
        context.startActivity(new Intent(context, MNImageBrowserActivity.class));
        if (context instanceof Activity && activityOpenAnime != 0) {
            ((Activity) context).overridePendingTransition(activityOpenAnime, 0);
        }
    }

    public static void finishImageBrowser() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public static void setSwipListener(MNGestureView.OnSwipeListener listener) {
        swipeListener = listener;
    }

    /** The browser's built-in swipe handling (not the listener given to setSwipListener). */
    public static MNGestureView.OnSwipeListener getSwipListener() {
        return DEFAULT_SWIPE_LISTENER;
    }

    /** The swipe listener the browser uses: the app's, or else the built-in one. */
    static MNGestureView.OnSwipeListener activeSwipeListener() {
        return swipeListener != null ? swipeListener : DEFAULT_SWIPE_LISTENER;
    }
}
