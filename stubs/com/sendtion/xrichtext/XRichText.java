/*
 * Stand-in for XRichText 1.9.4's XRichText: holds the one image loader shared by all rich text
 * views; the last loader set wins.
 */
package com.sendtion.xrichtext;

import android.widget.ImageView;

public class XRichText {

    private static final XRichText INSTANCE = new XRichText();

    private IImageLoader mImageLoader;

    public static XRichText getInstance() {
        return INSTANCE;
    }

    public void setImageLoader(IImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /** Hands the image to the installed loader; without one the view stays empty. */
    public void loadImage(String imagePath, ImageView imageView, int imageHeight) {
        if (mImageLoader != null) {
            mImageLoader.loadImage(imagePath, imageView, imageHeight);
        }
    }
}
