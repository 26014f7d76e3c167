/*
 * Stand-in for MNImageBrowser's OnLongClickListener: a long press on the picture shown in the
 * browser.
 */
package com.maning.imagebrowserlibrary.listeners;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

public interface OnLongClickListener {
    void onLongClick(FragmentActivity activity, ImageView view, int position, String url);
}
