/*
 * Base activity that ties an MVP presenter to the Android lifecycle and hands fragment navigation
 * to SupportActivityDelegate. The presenter is built by reflection while the activity is
 * constructed and is then given this activity as its view. Each lifecycle callback calls super
 * first and then forwards to the presenter. onCreate also starts the delegate and registers the
 * activity with AppManager, and onDestroy removes it, so the activity stays registered from create
 * to destroy.
 */
package miderex.app.common

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.Window
import android.widget.FrameLayout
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
import me.yokeyword.fragmentation.ISupportActivity
import me.yokeyword.fragmentation.SupportActivityDelegate
import me.yokeyword.fragmentation.anim.FragmentAnimator

@SuppressLint("Registered")
@Suppress("FINITE_BOUNDS_VIOLATION")
open class BaseActivity<P : BasePresenter<out BaseActivity<out P>>> : FragmentActivity(), IView<P>, ISupportActivity {

    val mDelegate = SupportActivityDelegate(this)
    /**
     * Initializers and the init block run in declaration order, so the presenter exists before
     * init calls setView on it.
     */
    final override val presenter: P = createPresenter()

    /**
     * Defaults to true. Both setFinish and setIsFinish write it, and this class reads it only
     * through isFinish().
     */
    private var isFinish = true
    init {
        presenter.setView(this)
    }

    /**
     * Starts at the runtime class and climbs its chain of first supertypes, yielding each class's
     * supertypes. It flattens their type arguments and picks the first whose erased class is an
     * IPresenter subtype, then calls that class's primary constructor with no arguments. For
     * example, with LoginActivity : BaseActivity<LoginPresenter>, the first yield holds
     * BaseActivity<LoginPresenter>, so LoginPresenter is built. If no argument matches, first
     * throws; if there is no primary constructor, !! throws.
     */
    private fun createPresenter(): P {
        ////////////////////////////////////////////////////////////////////////////////////////////
        // 此处使用了Kotlin反射库实现
        // 沿父类链查找第一个IPresenter类型的泛型参数并通过主构造函数实例化
        ////////////////////////////////////////////////////////////////////////////////////////////
        return buildSequence {
            var cls: KClass<*> = this@BaseActivity::class
            yield(cls.supertypes)
            while (true) {
                // The walk follows only the first listed supertype and stops once a class has
                // none, where firstOrNull returns null. Star projections have a null type and are
                // skipped by ?: false.
                cls = cls.supertypes.firstOrNull()?.jvmErasure ?: break
                yield(cls.supertypes)
            }
        }
                .flatMap { it.flatMap { it.arguments }.asSequence() }
                .first { it.type?.jvmErasure?.isSubclassOf(IPresenter::class) ?: false }
                .type!!.jvmErasure.primaryConstructor!!.call() as P
    }

    fun getContentView(): View {
        // Returns the first child of the window's content frame, which is the root view set by
        // setContentView.
        val content = findViewById(Window.ID_ANDROID_CONTENT) as FrameLayout
        return content.getChildAt(0)
    }

    fun isFinish(): Boolean {
        return isFinish
    }

    fun setFinish(finish: Boolean) {
        isFinish = finish
    }

    /**
     * 显示菊花
     */
    override fun showLoading() {
        // Builds a new dialog on every call. hideLoading reaches it only through the shared
        // CommonLoadDialog.loadDialog.
        CommonLoadDialog.create(this, false, null).showLoading()
    }

    /**
     * 取消菊花
     */

    override fun hideLoading() {
        // Does nothing when loadDialog is null.
        CommonLoadDialog.loadDialog?.hideLoading()
    }

    /**
     * 设置是否完成界面
     */
    fun setIsFinish(isTrue: Boolean) {
        isFinish = isTrue
    }

    /**
     * 设置转场动画
     */
    override fun setFragmentAnimator(fragmentAnimator: FragmentAnimator) {
        mDelegate.fragmentAnimator = fragmentAnimator
    }

    /**
     * 获取转场动画
     */
    override fun getFragmentAnimator(): FragmentAnimator {
        return mDelegate.fragmentAnimator
    }

    override fun onBackPressedSupport() {
        mDelegate.onBackPressedSupport()
    }

    override fun extraTransaction(): ExtraTransaction {
        return mDelegate.extraTransaction()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return mDelegate.onCreateFragmentAnimator()
    }

    override fun getSupportDelegate(): SupportActivityDelegate {
        return mDelegate
    }

    override fun post(runnable: Runnable) {
        mDelegate.post(runnable)
    }

    /**
     * 当activity被系统杀死重新创建时来恢复数据，如果不需要不复写即可，一般情况下不需要
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

    }

    /**
     * 保存状态时同时通知presenter
     */
    public override fun onSaveInstanceState(ouState: Bundle) {
        super.onSaveInstanceState(ouState)
        presenter.onSaveInstanceState(ouState)
    }

    /**
     * 配置改变回调
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        presenter.onConfigurationChanged(newConfig)
    }

    public override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    /**
     * 为所有的activity进行管理
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.onCreate(savedInstanceState)
        // The presenter sees onCreate before the fragment delegate is created.
        mDelegate.onCreate(savedInstanceState)
        AppManager.instance.addActivity(this)
    }

    public override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    public override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    public override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * 销毁时移出activity管理
     */
    public override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        // The activity leaves AppManager only after its presenter has handled onDestroy.
        AppManager.instance.popActivity(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mDelegate.onPostCreate(savedInstanceState)
    }
}
