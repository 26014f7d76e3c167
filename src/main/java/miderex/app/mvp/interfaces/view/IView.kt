/*
 * Declares the view half of the MVP pair: hooks to show and hide loading, plus its presenter, with
 * generic bounds that mirror IPresenter's so each side names the other.
 */
package miderex.app.mvp.interfaces.view

import miderex.app.common.BaseRecycle
import miderex.app.mvp.interfaces.presenter.IPresenter

@Suppress("FINITE_BOUNDS_VIOLATION")
interface IView<Presenter : IPresenter<out IView<out Presenter>>> : BaseRecycle {

    /**
     * 开始加载，一般主要用于load加载进度条( open )
     */
    fun showLoading()

    /**
     * 加载结束，一般用于load加载进度条( close )
     */
    fun hideLoading()

    /**
     * @return 当前V对应的P
     */
    val presenter: Presenter
}
