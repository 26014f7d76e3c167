/*
 * ImageView that clips its drawing to a rounded rectangle whose corner radius is half the shorter
 * side, so a square view draws a circle.
 */
package miderex.app.widght

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 圆角ImageView（头像），圆角半径为较短边的一半即圆形
 */
class RoundAngleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
    private val path = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // E.g. a 100x60 view gives radius 30, a pill shape rather than a circle.
        val radius = Math.min(width, height) / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
