package miderex.app.mvp.impls

import android.content.res.Configuration
import android.os.Bundle

import miderex.app.mvp.interfaces.presenter.IPresenter
import miderex.app.mvp.interfaces.view.IView

import io.reactivex.disposables.CompositeDisposable

abstract class BasePresenter<V : IView<out BasePresenter<out V>>> : IPresenter<V>  {
    override lateinit var view: V

    var disposables = CompositeDisposable()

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
