/*
 * Stateless helpers: one starts LoginActivity from the given context, the other tests a string
 * against two codes.
 */
package miderex.app.utils

import android.content.Context
import android.content.Intent
import miderex.app.ui.activity.LoginActivity

object SignUtils {
    fun toLogin(context: Context) {
        context.startActivity(
            Intent(
                context,
                LoginActivity::class.java
            )
        )
    }

    fun isAdmin(str: String): Boolean {
        // Exact string comparison, so "01" or " 1" returns false.
        return str == "1" || str == "3"
    }
}
