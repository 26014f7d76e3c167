/*
 * Only offsets are set and nothing is drawn; the gap sits above each row, so no gap appears above
 * the first row or below the last.
 */
package miderex.app.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 条目四周的间距(px)：左右为horizontal，条目之间为vertical
 */
class SpacesItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontal
        outRect.right = horizontal
        // Position 0 gets no top gap, and neither does a removed view, which reports NO_POSITION
        // (-1).
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = vertical
        }
    }
}
