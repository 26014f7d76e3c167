/*
 * Stand-in for Fragmentation 1.3's SupportActivityDelegate, for a FragmentActivity: it puts a set
 * of root fragments into a container with one of them shown (loadMultipleRootFragment) and
 * switches which one is shown (showHideFragment). The remaining calls are pass-throughs.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivityDelegate {

    private final FragmentActivity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FragmentAnimator mFragmentAnimator = new FragmentAnimator();
    /** Fragments added by loadMultipleRootFragment; their transaction may not have run yet. */
    private final List<Fragment> mRootFragments = new ArrayList<>();

    public SupportActivityDelegate(ISupportActivity support) {
        mActivity = (FragmentActivity) support;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public FragmentAnimator getFragmentAnimator() {
        return mFragmentAnimator;
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    public ExtraTransaction extraTransaction() {
        return new ExtraTransaction() {
        };
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** Back press that no fragment took: leave the activity. */
    public void onBackPressedSupport() {
        mActivity.finish();
    }

    /**
     * Adds all fragments to the container in one transaction (tagged with their class names) and
     * hides all but the one at showPosition.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            mRootFragments.add(fragment);
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /** Shows this fragment and hides every other fragment of the activity. */
    public void showHideFragment(ISupportFragment showFragment) {
        Fragment show = (Fragment) showFragment;
        FragmentManager manager = mActivity.getSupportFragmentManager();
        List<Fragment> others = new ArrayList<>(manager.getFragments());
        for (Fragment fragment : mRootFragments) {
            if (!others.contains(fragment)) {
                others.add(fragment);
            }
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : others) {
            if (fragment != show) {
                transaction.hide(fragment);
            }
        }
        transaction.show(show);
        transaction.commitAllowingStateLoss();
    }
}
