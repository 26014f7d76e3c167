/*
 * Base for presenters: holds the bound view and a CompositeDisposable of requests, and gives empty
 * lifecycle hooks for subclasses to override.
 */
package miderex.app.mvp.impls

import android.content.res.Configuration
import android.os.Bundle

import miderex.app.mvp.interfaces.presenter.IPresenter
import miderex.app.mvp.interfaces.view.IView

import io.reactivex.disposables.CompositeDisposable

@Suppress("FINITE_BOUNDS_VIOLATION")
abstract class BasePresenter<V : IView<out BasePresenter<out V>>> : IPresenter<V>  {
    override lateinit var view: V

    var disposables = CompositeDisposable()

    /**
     * 绑定V（V的类型在基类中为out投影，只能这样传入）
     */
    @Suppress("UNCHECKED_CAST")
    fun setView(view: Any) {
        // The cast is unchecked and erased, so a wrong object is not caught here; view must be set
        // before use, since the lateinit throws otherwise.
        this.view = view as V
    }

    fun cancelAllRequest() {
        disposables.clear()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
    }

    override fun onDestroy() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun onSaveInstanceState(ouState: Bundle) {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }
}
