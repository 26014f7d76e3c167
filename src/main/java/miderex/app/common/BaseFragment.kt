/*
 * Base support-library fragment that builds its presenter by reflection, binds itself as that
 * presenter's view, and forwards Android lifecycle callbacks to it. Each lifecycle override calls
 * super first and then the matching presenter method. The one exception is onDestroyView, which
 * cancels the presenter's requests. Every ISupportFragment method passes straight through to a
 * SupportFragmentDelegate built around this fragment.
 */
package miderex.app.common

import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import miderex.app.mvp.impls.BasePresenter
import miderex.app.mvp.interfaces.presenter.IPresenter
import miderex.app.mvp.interfaces.view.IView
import miderex.app.widght.CommonLoadDialog
import kotlin.sequences.sequence as buildSequence
import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.jvmErasure
import me.yokeyword.fragmentation.ExtraTransaction
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate
import me.yokeyword.fragmentation.anim.FragmentAnimator

@Suppress("FINITE_BOUNDS_VIOLATION")
open class BaseFragment<P : BasePresenter<out BaseFragment<out P>>> : Fragment(), IView<P>, ISupportFragment {
    /**
     * Set during construction, before any lifecycle callback runs. Property initializers run in
     * declaration order, so mDelegate is still unassigned while the presenter is created and
     * bound.
     */
    final override val presenter: P = createPresenter()

    init {
        // The presenter receives its view in the constructor, so setView cannot rely on the
        // fragment being attached or having a view.
        presenter.setView(this)
    }

    val mDelegate = SupportFragmentDelegate(this)

    override fun getSupportDelegate(): SupportFragmentDelegate {
        return mDelegate
    }

    /**
     * Walks up the class hierarchy (following the first supertype each time) and
     * instantiates the first generic type argument that is an [IPresenter].
     */
    private fun createPresenter(): P {
        // Yields this class and then each first supertype's class in turn. For HomeFragment :
        // BaseFragment<HomePresenter>(), that is HomeFragment, then BaseFragment, then Fragment
        // and upward.
        return buildSequence<KClass<*>> {
            var kClass: KClass<*> = this@BaseFragment::class
            yield(kClass)
            // The walk ends at a class with no supertypes, or breaks if the first supertype has no
            // class erasure.
            while (kClass.supertypes.isNotEmpty()) {
                kClass.supertypes.firstOrNull()?.jvmErasure?.also {
                    kClass = it
                    yield(kClass)
                } ?: break
            }
        }.flatMap { it.supertypes.flatMap { it.arguments }.asSequence() }.first { it.type?.jvmErasure?.isSubclassOf(IPresenter::class) == true }.let {
            // call() passes no arguments, so the presenter's primary constructor must need none. A
            // class without a primary constructor fails the !! check.
            it.type!!.jvmErasure.primaryConstructor!!.call()
        } as P
    }

    /**
     * 在Fragment的根布局中查找控件
     */
    fun findViewById(id: Int): View? = view?.findViewById(id)

    /**
     * Throws when the view has not been created yet or was already destroyed.
     */
    fun requireView(): View = view!!

    override fun showLoading() {
        // Throws if the fragment is not attached to an activity.
        CommonLoadDialog.create(activity!!, false, null).showLoading()
    }

    override fun hideLoading() {
        // Acts on the shared dialog kept by CommonLoadDialog and does nothing when none exists.
        CommonLoadDialog.loadDialog?.apply {
            this.hideLoading()
        }
    }

    override fun onSaveInstanceState(ouState: Bundle) {
        super.onSaveInstanceState(ouState)
        // The presenter writes into the same bundle after the fragment's own state has been saved.
        this.presenter.onSaveInstanceState(ouState)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        this.presenter.onConfigurationChanged(newConfig)
    }

    override fun onResume() {
        super.onResume()
        this.presenter.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.presenter.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        this.presenter.onStart()
    }

    override fun onPause() {
        super.onPause()
        this.presenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        this.presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter's requests are registered in its disposables: an answer after this would find no views
        this.presenter.cancelAllRequest()
    }

    override fun setFragmentResult(resultCode: Int, bundle: Bundle?) {
        mDelegate.setFragmentResult(resultCode, bundle)
    }

    override fun onSupportInvisible() {
        mDelegate.onSupportInvisible()
    }

    override fun onNewBundle(args: Bundle?) {
        mDelegate.onNewBundle(args)
    }

    override fun extraTransaction(): ExtraTransaction {
        return mDelegate.extraTransaction()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }

    override fun enqueueAction(runnable: Runnable?) {
        mDelegate.enqueueAction(runnable)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        mDelegate.onFragmentResult(requestCode, resultCode, data)
    }

    override fun setFragmentAnimator(fragmentAnimator: FragmentAnimator?) {
        mDelegate.setFragmentAnimator(fragmentAnimator)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        mDelegate.onLazyInitView(savedInstanceState)
    }

    override fun getFragmentAnimator(): FragmentAnimator {
        return mDelegate.fragmentAnimator
    }

    override fun isSupportVisible(): Boolean {
        return mDelegate.isSupportVisible
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        mDelegate.onEnterAnimationEnd(savedInstanceState)
    }

    override fun onSupportVisible() {
        mDelegate.onSupportVisible()
    }

    override fun onBackPressedSupport(): Boolean {
        return mDelegate.onBackPressedSupport()
    }

    override fun putNewBundle(newBundle: Bundle?) {
        // Delivers the bundle through the delegate's onNewBundle, the same path the onNewBundle
        // override uses.
        mDelegate.onNewBundle(newBundle)
    }

    override fun post(runnable: Runnable?) {
        mDelegate.post(runnable)
    }
}
