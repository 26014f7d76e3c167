/*
 * Spaces grid items evenly in a RecyclerView, treating adapter position 0 as a header that is left
 * out when counting columns.
 */
package miderex.app.widght

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecoration(var spanCount: Int, var spacing: Int, private var includeEdge: Boolean, var type: String = "default") : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        var position =
                parent.getChildAdapterPosition(view) - 1 // item position
        val column = position % spanCount // item column
        // With the default type, the header at adapter position 0 gets only side spacing and skips
        // the column math.
        if (parent.getChildAdapterPosition(view) == 0 && type == "default") {
            outRect.left = spacing
            outRect.right = spacing
            return
        }
        // Edge mode gives the outer edges a full gap as well. With spanCount 3 and spacing 30,
        // columns 0, 1 and 2 get left/right insets of 30/10, 20/20 and 10/30, which leaves 30
        // between neighbours. Only the first row gets top spacing.
        if (includeEdge) {
            outRect.left =
                    spacing - column * spacing / spanCount
            outRect.right =
                    (column + 1) * spacing / spanCount
            if (position < spanCount) { // top edge
                outRect.top = spacing
            }
            outRect.bottom = spacing // item bottom

        } else {
            outRect.left =
                    column * spacing / spanCount
            outRect.right =
                    spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) {
                outRect.top = spacing // item top
            }
        }
    }
}
