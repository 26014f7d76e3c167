package miderex.app.mvp.impls

import miderex.app.ui.activity.MyCommentActivity

/**
 * Binds MyCommentActivity to BasePresenter without adding any requests of its own.
 */
class MyCommentPresenter: BasePresenter<MyCommentActivity>() {

}
