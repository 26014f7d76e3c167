/*
 * Empty callbacks; only yes(), no() and select can be overridden by subclasses.
 */
package miderex.app.listener

import android.view.View

open class ClickListener {
    fun click(id: String) {

    }

    open fun yes() {}

    open fun no() {}

    fun yes(view: View) {}

    fun no(view: View) {}

    open fun select(index:Int) {}
}
