/*
 * Stand-in for Anko 0.10's view helpers (anko-commons find, anko-sdk25 property setters). The
 * properties are write-only as in Anko: reading them throws.
 */
package org.jetbrains.anko

import android.app.Activity
import android.support.annotation.IdRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> Activity.find(@IdRes id: Int): T = findViewById<View>(id) as T

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource has no getter")
    set(value) = setImageResource(value)

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("textColorResource has no getter")
    set(value) = setTextColor(ContextCompat.getColor(context, value))
