/*
 * Hosts a single WareHouseFragment inside R.id.frame_main through the Fragmentation delegate.
 * initView loads it as the only root fragment, records it as currentFragment and then shows it
 * explicitly.
 */
package miderex.app.ui.activity

import android.os.Bundle

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.mvp.impls.MainPresenter
import miderex.app.ui.fragment.WareHouseFragment

import me.yokeyword.fragmentation.ISupportFragment

class WareHouseFragmentActivity : BaseActivity<MainPresenter>() {

    private lateinit var currentFragment: ISupportFragment
    private var wareHouseFragment= WareHouseFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_warehouse_frament)
        initView()
    }
    fun initView(){
        // Index 0 marks the first and only fragment passed as the one shown first.
        mDelegate.loadMultipleRootFragment(R.id.frame_main, 0, wareHouseFragment)
        currentFragment = wareHouseFragment
        mDelegate.showHideFragment(currentFragment)
    }
}
