/*
 * Stand-in for hedgehog RatingBar 1.1's RatingBar: a row of five stars drawn in code (no
 * resources). Each star shows a grey star behind an amber star clipped to the fill: whole, left
 * half or nothing. setStar fills floor(x) stars and half of the next one for a fraction. Once a
 * rating listener is set, tapping star i sets i + 1 stars and reports i + 1; without a listener the
 * stars take no touches, so rows stay clickable underneath.
 */
package com.hedgehog.ratingbar;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int FILL_COLOR = 0xFFF5A623;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;
    private static final int STAR_SIZE_DP = 16;
    private static final int STAR_GAP_DP = 3;
    private static final int FULL_LEVEL = 10000;

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(STAR_SIZE_DP * density);
        int gap = Math.round(STAR_GAP_DP * density);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            star.setScaleType(ImageView.ScaleType.FIT_XY);
            star.setBackground(starShape(EMPTY_COLOR));
            star.setImageDrawable(new ClipDrawable(starShape(FILL_COLOR), Gravity.LEFT, ClipDrawable.HORIZONTAL));
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = gap;
            }
            addView(star, params);
            stars[i] = star;
        }
    }

    public void setStar(float starCount) {
        int full = (int) Math.floor(starCount);
        for (int i = 0; i < STAR_COUNT; i++) {
            int level;
            if (i < full) {
                level = FULL_LEVEL;
            } else if (i == full && starCount > full) {
                level = FULL_LEVEL / 2;
            } else {
                level = 0;
            }
            stars[i].setImageLevel(level);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        onRatingChangeListener = listener;
        for (int i = 0; i < STAR_COUNT; i++) {
            final int rating = i + 1;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(rating);
                    onRatingChangeListener.onRatingChange(rating);
                }
            });
        }
    }

    /** A five-pointed star filling a square, in the given colour. */
    private static ShapeDrawable starShape(int color) {
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            double radius = i % 2 == 0 ? 50 : 20;
            float x = (float) (50 + radius * Math.cos(angle));
            float y = (float) (50 + radius * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 100, 100));
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
