/*
 * Two functions the app imports from org.jetbrains.anko although Anko itself has no such
 * functions (it has the properties textColorResource and backgroundResource). Kept in a file of
 * their own because the properties' setters have the same JVM names.
 */
package org.jetbrains.anko

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.view.View
import android.widget.TextView

fun TextView.setTextColorResource(@ColorRes colorId: Int) {
    textColorResource = colorId
}

// Shadowed by the member View.setBackgroundResource, which is what calls reach; declared only so
// that the import resolves.
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
fun View.setBackgroundResource(@DrawableRes resId: Int) {
    backgroundResource = resId
}
