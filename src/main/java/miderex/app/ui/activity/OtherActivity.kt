/*
 * Shows another user's profile: a header filled from a UserInfoBean, a pager of three
 * UserPageFragment pages with the types "post", "pic" and "quest", and an options dialog. onCreate
 * runs initView before initData, because initView reads view_uid from the launching intent and
 * initData sends that uid to the presenter, along with a request for the report list. userResult
 * fills the header and sets up the options icon, and initDialog stores the report list and builds
 * the report dialog. The dialog's entries lead to funcDen, funcBan and the helper click classes,
 * which read view_uid and dialogOtherInfo from this activity.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import miderex.app.common.BaseActivity
import miderex.app.data.bean.DenouceBean
import miderex.app.data.bean.UserInfoBean
import miderex.app.mvp.impls.OtherPresenter
import miderex.app.ui.adapter.CommonFragmentPagerAdapter
import miderex.app.ui.fragment.UserPageFragment
import miderex.app.utils.DenounceDialog
import miderex.app.utils.GlideUtils
import miderex.app.utils.OtherInfoDialog
import miderex.app.widght.RoundAngleImageView

import java.util.Stack

import kotlinx.android.synthetic.main.activity_other.*

import org.jetbrains.anko.find
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.sdk25.coroutines.onClick

class OtherActivity :BaseActivity<OtherPresenter>(), ViewPager.OnPageChangeListener{


    private lateinit var adapter: CommonFragmentPagerAdapter
    private lateinit var dialog: DenounceDialog
    /**
     * All three pages are created with the activity, and initView attaches their arguments before
     * the adapter receives them.
     */
    private  var postFragment:UserPageFragment = UserPageFragment()
    private  var picFragment:UserPageFragment = UserPageFragment()
    private  var questionFragment:UserPageFragment = UserPageFragment()
    private lateinit var fm: FragmentManager
    /**
     * Internal so that UserResultSilenceClick and UserResultDenyClick can read its entries and
     * dismiss it.
     */
    internal  lateinit var dialogOtherInfo: OtherInfoDialog
    /**
     * Holds the pages in tab order (0 post, 1 pic, 2 quest), and the adapter and the tab layout
     * share this same list.
     */
    val mStack : Stack<Fragment> = Stack()
    /**
     * Starts as "0" and initView replaces it with the intent's view_uid extra, so every later
     * presenter call and dialog uses that value.
     */
    var view_uid = "0"
    private var mDenuceData : ArrayList<DenouceBean> = ArrayList()
    /**
     * Empty until userResult runs, then shown after the nickname and passed to the options dialog.
     */
    private var identityNumber:String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(miderex.app.R.layout.activity_other)
        // initData must come after initView, or the presenter would be asked about uid "0".
        initView()
        initData()
    }

    fun initData() {
        presenter.userInfo(this@OtherActivity,view_uid)
        presenter.denounceList(this@OtherActivity)
    }

    private fun initView() {
        dialogOtherInfo = OtherInfoDialog(this@OtherActivity, miderex.app.R.style.editDialog)
        val titleView = this@OtherActivity.find<TextView>(miderex.app.R.id.center_txt)
        titleView.text = ""

        var leftIcon = findViewById<ImageView>(miderex.app.R.id.left_img)
        leftIcon.imageResource = miderex.app.R.drawable.xj_nav_back_black
        var rightIcon = findViewById<ImageView>(miderex.app.R.id.right_img)
        rightIcon.imageResource = miderex.app.R.drawable.black_dot

        val left = this@OtherActivity.find<ImageView>(miderex.app.R.id.left_img)
        left.onClick {
            this@OtherActivity.finish()
        }

        // Each page's Bundle passes this uid under the key view_id, not view_uid, together with
        // its own type string.
        view_uid =  intent.getStringExtra("view_uid")
        val bundle = Bundle()
        bundle.putString("view_id",view_uid)
        bundle.putString("type","post")
        postFragment.arguments = bundle
        mStack.add(postFragment)
        val bundle2 = Bundle()
        bundle2.putString("view_id",view_uid)
        bundle2.putString("type","pic")
        picFragment.arguments = bundle2
        mStack.add(picFragment)
        val bundle3 = Bundle()
        bundle3.putString("view_id",view_uid)
        bundle3.putString("type","quest")
        questionFragment.arguments = bundle3
        mStack.add(questionFragment)
        fm = supportFragmentManager
        adapter = CommonFragmentPagerAdapter(fm,mStack)
        user_viewpager.adapter = adapter
        user_tab_layout.setViewPager(user_viewpager,mStack,fm)
        user_viewpager.setOnPageChangeListener(this)
    }

    /**
     * Sets the nickname and then reads it back. If it has more than 8 characters it is cut to the
     * first 7 plus "...", otherwise it is kept whole, and the ID is appended either way. For
     * example, a 10-character name abcdefghij with ID 123 becomes "abcdefg...  ID:123", while an
     * 8-character name stays complete.
     */
    fun userResult(t: UserInfoBean) {
        var url = t.avatar
        var headIcon = findViewById<RoundAngleImageView>(miderex.app.R.id.head_img)
        GlideUtils.loadNormalImage(this, url, headIcon)
        identityNumber = t.identify_number
        var nickname = findViewById<TextView>(miderex.app.R.id.nickname)
        nickname.text = t.user_nicename
        if (nickname.text.length>8) { //昵称太长，截取前7个字符
            nickname.text = "${nickname.text.subSequence(0,7)}...  ID:$identityNumber"
        }else{
            nickname.text = "${nickname.text.toString()}   ID:$identityNumber"
        }
        var focus = findViewById<TextView>(miderex.app.R.id.focus)
        focus.text = "${t.attention_num} 粉丝"
        var like = findViewById<TextView>(miderex.app.R.id.like)
        like.text = "${t.like_num} 被赞"
        var page = findViewById<TextView>(miderex.app.R.id.page)
        page.text = "${t.posts_num} 文章"
        // Only the exact value 1 counts here and for isV. For sex, only "1" gives the male icon
        // and any other value shows the female one.
        if (t.isFans == 1){
            var attain = findViewById<TextView>(miderex.app.R.id.attain)
            attain.text = "已关注"
        }else{
            var attain = findViewById<TextView>(miderex.app.R.id.attain)
            attain.text = "  关注"
        }
        if (t.sex == "1"){
            var userSex = findViewById<ImageView>(miderex.app.R.id.head_sex)
            userSex.imageResource = miderex.app.R.drawable.user_sex_male
        }else{
            var userSex = findViewById<ImageView>(miderex.app.R.id.head_sex)
            userSex.imageResource = miderex.app.R.drawable.user_sex_female
        }

        if (t.isV == 1){
            var vipImg = findViewById<ImageView>(miderex.app.R.id.Vip)
            vipImg.visibility = View.VISIBLE
        }else{
            var vipImg = findViewById<ImageView>(miderex.app.R.id.Vip)
            vipImg.visibility = View.GONE
        }
        // The options icon gets a listener only here, so tapping it does nothing before a profile
        // is shown. Each call replaces the old listener with one holding the newest profile.
        var optionsIcon = findViewById<ImageView>(miderex.app.R.id.right_img)
        optionsIcon.onClick {
            UserResultClick(this@OtherActivity, t).onClick(it)
        }


    }

    /**
     * Keeps the report list for funcDen and creates the report dialog, which is unset until this
     * runs.
     */
    fun initDialog(t:ArrayList<DenouceBean>) {
        mDenuceData = t
        dialog = DenounceDialog(this@OtherActivity, miderex.app.R.style.editDialog)

    }

    /**
     * Opens the options dialog only if it is not already showing, then binds its entries. mText1
     * denies, mText2 and mText5 both open the report dialog, mText3 bans, mText4 toggles silence
     * and mText6 closes it.
     */
    inner class UserResultClick(activity: OtherActivity, t: UserInfoBean) {
        fun onClick(view: View?) {
            if (dialogOtherInfo.isShowing == false) {
                dialogOtherInfo.show()
                // The uid is taken straight from the intent extra, which matches view_uid once
                // initView has run.
                dialogOtherInfo.setData(identityNumber, intent.getStringExtra("view_uid"))
                val funcDeny = dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText1)
                funcDeny.onClick {
                    UserResultDenyClick(this@OtherActivity).onClick(it)
                }

                val funcDown = dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText2)
                funcDown.onClick {
                    funcDen()
                }

                dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText3).onClick {
                    funcBan()
                }

                dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText4).onClick {
                    UserResultSilenceClick(this@OtherActivity).onClick(it)
                }

                var funcReport = dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText5)
                funcReport.onClick {
                    funcDen()
                }

                dialogOtherInfo.findViewById<TextView>(miderex.app.R.id.mText6).onClick {
                    dialogOtherInfo.dismiss()
                }
            }
        }
    }

    /**
     * Asks the presenter to ban the viewed uid, then closes the options dialog.
     */
    internal fun funcBan() {
        presenter.ban(this@OtherActivity,view_uid)
        dialogOtherInfo.dismiss()
    }

    /**
     * Replaces the options dialog with the report dialog, filled with the stored report list and
     * uid. If initDialog has not run yet, reading dialog throws and the catch absorbs it, so the
     * tap leaves the options dialog open.
     */
    internal fun funcDen() {
        try {
            if (!dialog.isShowing()) {
                dialog.show()
                dialog.setData(mDenuceData,view_uid)
                dialogOtherInfo.dismiss()
            }
        }catch (e:Exception){

        }
    }


    /**
     * All three pager callbacks are passed unchanged to the tab layout's viewScroll, so the tab
     * strip follows the pager.
     */
    override fun onPageScrollStateChanged(state: Int) {
        user_tab_layout.viewScroll.onPageScrollStateChanged(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        user_tab_layout.viewScroll.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        user_tab_layout.viewScroll.onPageSelected(position)
    }

    /**
     * Both result callbacks go to the report dialog after the default handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        dialog.onRequestPermissionsResult(requestCode,permissions,grantResults)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int,data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dialog.onActivityResult(requestCode, resultCode, data)
    }
}
