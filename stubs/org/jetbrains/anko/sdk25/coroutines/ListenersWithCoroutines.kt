/*
 * Stand-in for Anko 0.10's anko-sdk25-coroutines onClick: sets a click listener that runs a
 * suspending handler at once, on the clicking (main) thread, inside the click. The handler's
 * receiver is a CoroutineScope over the given context. If the handler ever suspends, it resumes
 * through that context (the main thread by default).
 */
package org.jetbrains.anko.sdk25.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

fun View.onClick(
        context: CoroutineContext = Dispatchers.Main,
        handler: suspend CoroutineScope.(v: View?) -> Unit
) {
    setOnClickListener { v ->
        val scope = CoroutineScope(context)
        val block: suspend () -> Unit = { scope.handler(v) }
        // Runs without dispatching, so an exception thrown by the handler leaves the click itself.
        block.startCoroutineUninterceptedOrReturn(Continuation(context) { it.getOrThrow() })
    }
}
