/*
 * Coroutine click handler that ignores the clicked view.
 */
package miderex.app.utils

import android.support.v4.app.FragmentActivity
import android.view.View

import com.maning.imagebrowserlibrary.MNImageBrowser

import kotlinx.coroutines.CoroutineScope

/**
 * 结束当前页面
 */
internal class PicPostBackClick(private val context: FragmentActivity) : suspend CoroutineScope.(View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, clicked: View?) {
        // The image browser is shut before the activity it was built with is finished.
        MNImageBrowser.finishImageBrowser()
        context.finish()
    }
}
