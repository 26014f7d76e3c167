/*
 * Stand-in for XRichText 1.9.4's RichTextEditor: a ScrollView whose only child (getChildAt(0)) is a
 * vertical list of EditTexts and images, starting with one empty EditText. The app inserts images
 * with addImageViewAtIndex and its own EditTexts (from createEditText) into that list, and reads
 * the list back with buildEditData.
 */
package com.sendtion.xrichtext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends ScrollView {

    /** One child of the list: the text of an EditText, or the path of an image. */
    public static class EditData {
        public String inputStr;
        public String imagePath;
    }

    /** An image of the list, with the path it was inserted with. */
    private static class ImageItem extends ImageView {
        final String imagePath;

        ImageItem(Context context, String imagePath) {
            super(context);
            this.imagePath = imagePath;
        }
    }

    private final LinearLayout mLayout;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLayout.addView(createEditText("", 10));
    }

    /** Number of children of the list: the index that appends. */
    public int getLastIndex() {
        return mLayout.getChildCount();
    }

    /** A new EditText, not yet in the list. */
    public EditText createEditText(String hint, int paddingTop) {
        EditText editText = new EditText(getContext());
        editText.setHint(hint);
        editText.setBackground(null);
        editText.setPadding(editText.getPaddingLeft(), paddingTop, editText.getPaddingRight(), paddingTop);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /** Inserts an image, loaded through XRichText's loader, at this index of the list. */
    public void addImageViewAtIndex(int index, String imagePath) {
        ImageItem image = new ImageItem(getContext(), imagePath);
        image.setAdjustViewBounds(true);
        mLayout.addView(image, index, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        XRichText.getInstance().loadImage(imagePath, image, 0);
    }

    /**
     * One entry per child of the list, in order, so that entry i stands for child i: an EditText
     * gives its text as inputStr, an image its path as imagePath, any other view an empty entry.
     * An editor that holds nothing (no image, every text empty) gives no entries.
     */
    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<>();
        boolean blank = true;
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            View child = mLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
            } else if (child instanceof ImageItem) {
                data.imagePath = ((ImageItem) child).imagePath;
            }
            if (data.imagePath != null || data.inputStr != null && !data.inputStr.isEmpty()) {
                blank = false;
            }
            list.add(data);
        }
        return blank ? new ArrayList<EditData>() : list;
    }
}
