/*
 * Binds an empty presenter to CommentOneActivity; it adds no members.
 */
package miderex.app.mvp.impls

import miderex.app.ui.activity.CommentOneActivity

class CommentOnePresenter : BasePresenter<CommentOneActivity>()
