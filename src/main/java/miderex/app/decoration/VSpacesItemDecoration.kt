/*
 * The reserved bottom gap is the rounded dp space plus lineHeight, and the divider fills the top
 * lineHeight pixels of that gap under each visible child.
 */
package miderex.app.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 列表（或网格）条目之间的竖直间距：space为间距(dp)，lineHeight为分割线高度(px)，
 * divider不为空时画在条目下方
 */
class VSpacesItemDecoration(private val space: Int = 1, private val lineHeight: Int = 0, private val divider: Drawable? = null) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Converts dp to px with rounding: space 8 on a density 2.75 screen gives 8*2.75+0.5 =
        // 22.5, which truncates to 22, and then lineHeight is added.
        outRect.bottom = (space * view.resources.displayMetrics.density + 0.5f).toInt() + lineHeight
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // With no divider only the offsets apply, and onDraw returns at once.
        val line = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            line.setBounds(child.left, child.bottom, child.right, child.bottom + lineHeight)
            line.draw(c)
        }
    }
}
