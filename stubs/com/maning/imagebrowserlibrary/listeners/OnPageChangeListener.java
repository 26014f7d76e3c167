/*
 * Stand-in for MNImageBrowser's OnPageChangeListener: the browser moved to another picture.
 */
package com.maning.imagebrowserlibrary.listeners;

public interface OnPageChangeListener {
    void onPageSelected(int position);
}
