/*
 * Hosts four tab fragments in one frame layout, plus an add button that opens PushActivity. All
 * four fragments are loaded once, and switching calls showHideFragment. currentFragment records
 * the visible tab, and the icons and label colors are reset and re-highlighted on each switch.
 * Every tab except home, and the add button, requires BasePreference.isLogin; otherwise
 * SignUtils.toLogin runs and the tab state stays as it was. At startup the presenter checks for an
 * update. updateVersion may build an update dialog, and the permission result for request 123
 * either rebuilds or dismisses it.
 */
package miderex.app.ui.activity

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.VersionBean
import miderex.app.mvp.impls.MainPresenter
import miderex.app.ui.fragment.MainFragment
import miderex.app.ui.fragment.MyFragment
import miderex.app.ui.fragment.ScoreFragment
import miderex.app.ui.fragment.WebFragment
import miderex.app.utils.SignUtils
import miderex.app.utils.UpdateDialogUtils
import miderex.app.utils.Utils

import kotlinx.android.synthetic.main.activity_main.*

import me.yokeyword.fragmentation.ISupportFragment

import pub.devrel.easypermissions.EasyPermissions

class MainActivity : BaseActivity<MainPresenter>(), View.OnClickListener {

    /**
     * This is set in initView before any click listener is attached, so switchView can always
     * compare against it.
     */
    private lateinit var currentFragment: ISupportFragment
    private val homeFragment = MainFragment()
    private val scoreFragment = ScoreFragment()
    private val wareHouseFragment = WebFragment()
    private val myFragment = MyFragment()
    /**
     * This is assigned only in updateVersion or in the request 123 grant branch. The denial branch
     * dismisses it, so it must have been assigned by then.
     */
    private lateinit var dialog: Dialog
    /**
     * updateVersion sets this, and the request 123 result reads it to rebuild the dialog.
     * updateVersion must therefore run before that result arrives.
     */
    private lateinit var versionData: VersionBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        presenter.checkUpdate(this)
        lin_view_home.setOnClickListener(this)
        lin_view_warehouse.setOnClickListener(this)
        lin_view_score.setOnClickListener(this)
        lin_view_me.setOnClickListener(this)
        lin_view_add.setOnClickListener(this)
    }

    private fun initView() {
        val bundle = Bundle()
        // scoreFragment and wareHouseFragment receive the same Bundle instance with the "hide"
        // key.
        bundle.putString("hide", "hide")
        scoreFragment.arguments = bundle
        wareHouseFragment.arguments = bundle
        // The second argument, 0, makes homeFragment, first in the list, the initially shown root
        // of the four.
        mDelegate.loadMultipleRootFragment(
            R.id.frame_layout, 0, homeFragment,
            scoreFragment,
            wareHouseFragment,
            myFragment
        )
        currentFragment = homeFragment
        img_view_home.setImageResource(R.drawable.tabbar_home_sel)
        txt_view_home.setTextColor(resources.getColor(R.color.text_red))
        mDelegate.showHideFragment(currentFragment)
        // The message dot starts hidden; showRedCircle and hideRedCircle toggle it later.
        main_message_red.visibility = View.GONE
    }

    fun updateVersion(t: VersionBean) {
        versionData = t
        // A type of "1" skips the check. Otherwise the version string is parsed as an Int, which
        // throws if it is not numeric, and compared with the installed version code. For example,
        // "12" against code 11 creates the dialog, and 11 against 11 does nothing.
        if (versionData.type != "1") {
            if (versionData.version.toInt() > Utils.getAppVersionCode(this)) {
                dialog = UpdateDialogUtils.createDialog(this, t)
            }
        }
    }


    override fun onClick(v: View) {
        switchView(v)
    }

    private fun switchView(v: View) {
        if (v == lin_view_home) {
            resetUI()
            img_view_home.setImageResource(R.drawable.tabbar_home_sel)
            txt_view_home.setTextColor(resources.getColor(R.color.text_red))
            // Tapping the tab that is already shown calls refresh() instead of switching. The
            // other tabs use the same pattern, except the profile tab.
            if (currentFragment != homeFragment) {
                currentFragment = homeFragment
                mDelegate.showHideFragment(currentFragment)
            } else {
                homeFragment.refresh()
            }
        } else if (v == lin_view_warehouse) {
            // Without a login, resetUI is not called, so the previous tab stays highlighted.
            if (BasePreference.isLogin) {
                resetUI()
                img_view_warehouse.setImageResource(R.drawable.icon_123_select)
                txt_view_warehouse.setTextColor(resources.getColor(R.color.text_red))
                if (currentFragment != wareHouseFragment) {
                    currentFragment = wareHouseFragment
                    mDelegate.showHideFragment(currentFragment)
                } else {
                    wareHouseFragment.refresh()
                }
            } else
                SignUtils.toLogin(this)
        } else if (v == lin_view_add) {
            // The add button opens an activity and never changes currentFragment or the tab
            // highlight.
            if (BasePreference.isLogin) {
                startActivity(Intent(this, PushActivity::class.java))
            } else
                SignUtils.toLogin(this)
        } else if (v == lin_view_score) {
            if (BasePreference.isLogin) {
                resetUI()
                img_view_score.setImageResource(R.drawable.tabbar_score_sel)
                txt_view_score.setTextColor(resources.getColor(R.color.text_red))
                if (currentFragment != scoreFragment) {
                    currentFragment = scoreFragment
                    mDelegate.showHideFragment(currentFragment)
                } else {
                    scoreFragment.refresh()
                }
            } else
                SignUtils.toLogin(this)
        } else if (v == lin_view_me) {
            if (BasePreference.isLogin) {
                resetUI()
                img_view_me.setImageResource(R.drawable.tabbar_profile_sel)
                txt_view_me.setTextColor(resources.getColor(R.color.text_red))
                // Re-tapping the profile tab does nothing. userVisibleHint is set true before the
                // fragment is shown.
                if (currentFragment != myFragment) {
                    myFragment.userVisibleHint = true
                    currentFragment = myFragment
                    mDelegate.showHideFragment(currentFragment)
                }
            } else
                SignUtils.toLogin(this)
        }

    }

    private fun resetUI() {
        img_view_home.setImageResource(R.drawable.tabbar_home_nor)
        img_view_warehouse.setImageResource(R.drawable.icon_123_un_select)
        img_view_score.setImageResource(R.drawable.tabbar_score_nor)
        img_view_me.setImageResource(R.drawable.tabbar_profile_nor)

        txt_view_home.setTextColor(resources.getColor(R.color.text_normal))
        txt_view_warehouse.setTextColor(resources.getColor(R.color.text_normal))
        txt_view_score.setTextColor(resources.getColor(R.color.text_normal))
        txt_view_me.setTextColor(resources.getColor(R.color.text_normal))
    }

    /**
     * This switches back to the home tab, redrawing the highlight, without refreshing home when it
     * is already shown.
     */
    fun setFragment() {
        resetUI()
        img_view_home.setImageResource(R.drawable.tabbar_home_sel)
        txt_view_home.setTextColor(resources.getColor(R.color.text_red))
        if (currentFragment != homeFragment) {
            currentFragment = homeFragment
            mDelegate.showHideFragment(currentFragment)
        }
    }

    fun showRedCircle() {
        main_message_red.visibility = View.VISIBLE
    }

    fun hideRedCircle() {
        main_message_red.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The results are also forwarded to EasyPermissions, so its callbacks on this activity
        // still fire.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
        when (requestCode) {
            123 -> {
                // Indices 0 and 1 are read, so request 123 must have asked for at least two
                // permissions. Both must be granted to rebuild the update dialog.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    dialog = UpdateDialogUtils.createDialog(this, versionData)
                } else {
                    // On denial, the existing dialog is dismissed and a toast explains that the
                    // update cannot proceed without storage permission.
                    dialog.dismiss()
                    val toast = Toast.makeText(
                        this,
                        "没有设置文件存储权限,无法更新应用",
                        Toast.LENGTH_SHORT
                    )
                    toast.show()
                }
            }

        }
    }
}
