/*
 * Declares the presenter half of an MVP pair, exposing its view and extending BaseRecycle.
 */
package miderex.app.mvp.interfaces.presenter

import miderex.app.common.BaseRecycle
import miderex.app.mvp.interfaces.view.IView

@Suppress("FINITE_BOUNDS_VIOLATION")
interface IPresenter<View : IView<out IPresenter<out View>>> : BaseRecycle {


    /**
     * @return [View] 对象
     */
    val view: View

}
