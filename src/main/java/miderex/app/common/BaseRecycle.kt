/*
 * Declares bodiless callbacks mirroring Android activity lifecycle and state events, so an
 * implementer can receive them from a host.
 */
package miderex.app.common

import android.content.res.Configuration
import android.os.Bundle

interface BaseRecycle {

    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun onSaveInstanceState(ouState: Bundle)
    fun onConfigurationChanged(newConfig: Configuration?)

}
