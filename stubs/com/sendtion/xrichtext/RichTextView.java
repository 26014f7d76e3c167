/*
 * Stand-in for XRichText 1.9.4's RichTextView: a read-only rich text, that is a ScrollView over one
 * vertical list of text paragraphs and images. Images load through XRichText's loader; tapping one
 * reports the view and the image path to the OnRtImageClickListener.
 */
package com.sendtion.xrichtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class RichTextView extends ScrollView {

    public interface OnRtImageClickListener {
        void onRtImageClick(View view, String imagePath);
    }

    private final LinearLayout mLayout;
    private OnRtImageClickListener mOnRtImageClickListener;
    private boolean mHasTextColor;
    private int mTextColor;

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void clearAllLayout() {
        mLayout.removeAllViews();
    }

    /** Number of paragraphs and images: the index that appends. */
    public int getLastIndex() {
        return mLayout.getChildCount();
    }

    /** Color of the text paragraphs added from now on. */
    public void setRtTextColor(int color) {
        mTextColor = color;
        mHasTextColor = true;
    }

    public void setOnRtImageClickListener(OnRtImageClickListener listener) {
        mOnRtImageClickListener = listener;
    }

    public void addTextViewAtIndex(int index, CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        if (mHasTextColor) {
            textView.setTextColor(mTextColor);
        }
        mLayout.addView(textView, index, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addImageViewAtIndex(int index, final String imagePath) {
        ImageView imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRtImageClickListener != null) {
                    mOnRtImageClickListener.onRtImageClick(v, imagePath);
                }
            }
        });
        mLayout.addView(imageView, index, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        XRichText.getInstance().loadImage(imagePath, imageView, 0);
    }
}
