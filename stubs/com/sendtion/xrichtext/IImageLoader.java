/*
 * Stand-in for XRichText 1.9.4's IImageLoader: the app's own image loading, which RichTextView and
 * RichTextEditor call for every image they show.
 */
package com.sendtion.xrichtext;

import android.widget.ImageView;

public interface IImageLoader {
    void loadImage(String imagePath, ImageView imageView, int imageHeight);
}
