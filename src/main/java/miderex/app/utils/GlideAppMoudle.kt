/*
 * Registers the app Glide module so Glide generates the GlideApp entry point.
 */
package miderex.app.utils

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule(glideName = "GlideApp")
class GlideAppMoudle : AppGlideModule(){

}
