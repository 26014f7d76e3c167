/*
 * Splash ad view: a full-size centre-cropped image with a skip label pinned top-end that shows the
 * remaining count.
 */
package miderex.app.widght.adv

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * 开屏广告视图：铺满屏幕的广告图，右上角为"跳过"倒计时
 */
class XsSplashView(context: Context) : FrameLayout(context) {

    interface OnClickSplashListener {
        /**
         * 倒计时结束或点击跳过
         */
        fun jumpOver()

        /**
         * 点击广告图
         */
        fun clickSplash()
    }

    val imageView = ImageView(context)
    val skipView = TextView(context)

    init {
        setBackgroundColor(Color.WHITE)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // padding is 8dp in pixels, truncated: at density 3 it is 24px, giving the label 48px side
        // padding, 48px side margins and a 96px top margin.
        val padding = (8 * resources.displayMetrics.density).toInt()
        skipView.setPadding(padding * 2, padding, padding * 2, padding)
        skipView.setTextColor(Color.WHITE)
        skipView.setBackgroundColor(0x99000000.toInt())
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
        params.setMargins(padding * 2, padding * 4, padding * 2, 0)
        addView(skipView, params)
    }

    /**
     * The label reads 跳过 followed by the count, e.g. 跳过 3.
     */
    fun setCount(count: Int) {
        skipView.text = "跳过 $count"
    }
}
