/*
 * Shows a splash ad over an activity's content and counts it down once per second on the main
 * thread. show() replaces any splash already on screen, since the companion keeps only one helper
 * in current; destroy() stops that helper's countdown and removes its view. When the count runs
 * out or skip is tapped, the ticks stop and listener.jumpOver() runs, but the view stays until
 * destroy() or the next show().
 */
package miderex.app.widght.adv

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import miderex.app.utils.GlideUtils

/**
 * 开屏广告：盖在当前界面上显示广告图并每秒倒计时，数到0或点击跳过时回调jumpOver，
 * 点击广告图回调clickSplash；destroy()停止倒计时并移除广告
 */
class XsSplashHelper private constructor(private val activity: Activity, private val imgUrl: String,
                                         private var count: Int, private val listener: XsSplashView.OnClickSplashListener?) {
    private val handler = Handler(Looper.getMainLooper())
    private var splashView: XsSplashView? = null

    private val tick = object : Runnable {
        override fun run() {
            // With count 3 the label reads 3, then 2 and 1 a second apart, and jumpOver fires on
            // the third tick; a count of 0 or less still waits one second.
            count--
            if (count <= 0) {
                jumpOver()
            } else {
                splashView?.setCount(count)
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun show() {
        current?.cancel()
        current = this
        val view = XsSplashView(activity)
        splashView = view
        view.setCount(count)
        GlideUtils.loadNormalImage(activity, imgUrl, view.imageView)
        view.imageView.setOnClickListener { listener?.clickSplash() }
        view.skipView.setOnClickListener { jumpOver() }
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        handler.postDelayed(tick, 1000)
    }

    private fun jumpOver() {
        handler.removeCallbacks(tick)
        listener?.jumpOver()
    }

    private fun cancel() {
        handler.removeCallbacks(tick)
        splashView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        splashView = null
    }

    class Builder(private val activity: Activity) {
        private var imgUrl = ""
        private var countDown = 3
        private var listener: XsSplashView.OnClickSplashListener? = null

        fun imgUrl(imgUrl: String) = apply { this.imgUrl = imgUrl }

        fun countDown(countDown: Int) = apply { this.countDown = countDown }

        fun listenr(listener: XsSplashView.OnClickSplashListener) = apply { this.listener = listener }

        fun build() = XsSplashHelper(activity, imgUrl, countDown, listener)
    }

    companion object {
        /**
         * Holds the showing helper, and with it the activity, until destroy() is called.
         */
        private var current: XsSplashHelper? = null

        @JvmStatic
        fun getBuilder(activity: Activity) = Builder(activity)

        @JvmStatic
        fun destroy() {
            current?.cancel()
            current = null
        }
    }
}
