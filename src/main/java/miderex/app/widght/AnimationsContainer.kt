/*
 * Builds a looping frame animation for an ImageView from an array resource of drawables. The
 * builder stores fps and the array id; createProgressDialogAnim reads the frames once and hands
 * them to FramesSequenceAnimation, which replays them on the main thread by reposting a Runnable
 * until stop() is called. setResId must be called before createProgressDialogAnim.
 */
package miderex.app.widght

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.annotation.ArrayRes
import android.widget.ImageView

/**
 * 帧动画：按设定的帧率把typed array中的图片依次设置给ImageView，循环播放
 */
class AnimationsContainer private constructor(private val context: Context) {
    private var fps = 25
    private var resId = 0

    fun setFPS(fps: Int): AnimationsContainer {
        this.fps = fps
        return this
    }

    fun setResId(@ArrayRes resId: Int): AnimationsContainer {
        this.resId = resId
        return this
    }

    fun createProgressDialogAnim(imageView: ImageView): FramesSequenceAnimation {
        val array = context.resources.obtainTypedArray(resId)
        val frames = IntArray(array.length()) { array.getResourceId(it, 0) }
        array.recycle()
        // The frame delay is 1000 / fps in whole milliseconds: 25 fps gives 40 ms, 3 fps gives 333
        // ms, and fps 0 throws ArithmeticException.
        return FramesSequenceAnimation(imageView, frames, 1000L / fps)
    }

    class FramesSequenceAnimation(private val imageView: ImageView, private val frames: IntArray, private val delayMillis: Long) {
        private val handler = Handler(Looper.getMainLooper())
        private var index = 0
        private var running = false

        private val next = object : Runnable {
            override fun run() {
                if (!running || frames.isEmpty()) return
                imageView.setImageResource(frames[index])
                index = (index + 1) % frames.size
                handler.postDelayed(this, delayMillis)
            }
        }

        /**
         * Repeated start() calls do nothing; after stop() the sequence resumes from the frame
         * where it stopped, since index is kept.
         */
        fun start() {
            if (running) return
            running = true
            handler.post(next)
        }

        fun stop() {
            running = false
            handler.removeCallbacks(next)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = AnimationsContainer(context)
    }
}
