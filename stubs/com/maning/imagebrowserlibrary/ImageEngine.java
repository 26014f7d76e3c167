/*
 * Stand-in for MNImageBrowser's ImageEngine: the app's own loader that puts the picture at url into
 * imageView. This stand-in shows no progress view, so progressView is null.
 */
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View progressView);
}
