/*
 * Builds the profile tab: it shows the user's avatar, nickname, ID, follower count, experience,
 * score and verified icon, and handles sign-in, logout and links to personal lists. Once the view
 * exists, initData passes this fragment to the presenter for user info, sign-in status and unread
 * count, and initView attaches this fragment as the click listener for every entry. The public
 * result methods take a response or a message string and update views by id. getUserInfoData also
 * copies profile fields into BasePreference.
 */
package miderex.app.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import miderex.app.R
import miderex.app.common.BaseFragment
import miderex.app.common.BasePreference
import miderex.app.data.bean.UserInfoBean
import miderex.app.data.resp.BaseResp
import miderex.app.mvp.impls.MyPresenter
import miderex.app.ui.activity.MainActivity
import miderex.app.ui.activity.MyActivityActivity
import miderex.app.ui.activity.MyCommentActivity
import miderex.app.ui.activity.MyMessageActivity
import miderex.app.ui.activity.MyQuestionActivity
import miderex.app.ui.activity.QrCodeActivity
import miderex.app.ui.activity.SettingActivity
import miderex.app.ui.activity.UserInfoActivity
import miderex.app.ui.activity.WareHouseFragmentActivity
import miderex.app.utils.BadgeUtil
import miderex.app.utils.GlideUtils
import miderex.app.widght.RoundAngleImageView

class MyFragment : BaseFragment<MyPresenter>(), View.OnClickListener {

    private var is_click = true
    private var identityNumber = ""

    @SuppressLint("SetTextI18n")
    fun getUserInfoData(t: BaseResp<UserInfoBean>) {
        if (t.code == 1) {
            val data = t.data
            // activity!! throws if the fragment is no longer attached when the response arrives.
            GlideUtils.loadNormalImage(activity!!, data.avatar, findViewById(R.id.head_img) as RoundAngleImageView)
            // Stored before the nickname is built, because the ID is appended to it just below.
            identityNumber = data.identify_number
            val nickname = findViewById(R.id.nickname) as TextView
            nickname.text = data.user_nicename
            // Names longer than 8 characters keep their first 7 and get "..." appended: a
            // 10-character name shows as 7 characters plus "...  ID:" and the number. A name of
            // exactly 8 characters is kept whole.
            if(nickname.text.length>8){
                nickname.text = nickname.text.subSequence(0,7).toString()+"...  ID:" +identityNumber
            }else{
                nickname.text = nickname.text.toString()+"  ID:" +identityNumber
            }
            (findViewById(R.id.focus) as TextView).text = data.attention_num.toString() + " 粉丝"
            // Only an isV of 1 shows the verified icon; every other value hides it with GONE, so
            // it takes no space.
            if (t.data.isV == 1) {
                (findViewById(R.id.Vip) as ImageView).visibility = View.VISIBLE
            } else {
                (findViewById(R.id.Vip) as ImageView).visibility = View.GONE
            }
            // Only entries typed "experience" or "score" are shown and all other types are
            // skipped. If a type repeats, the last entry's value stays on screen.
            for (i in 0 until data.info.size) {
                if (data.info[i].type == "experience") {
                    (findViewById(R.id.experience) as TextView).text = data.info[i].value
                } else if (data.info[i].type == "score") {
                    (findViewById(R.id.score) as TextView).text = data.info[i].value
                }
            }
            BasePreference.sex = data.sex
            BasePreference.age = data.age
            BasePreference.userType = t.data.user_type
            BasePreference.trade_id = data.tradesid
            // A null address is stored as an empty string.
            BasePreference.address = data.address ?: ""
            BasePreference.phone = data.mobile
        } else {
            val msg = t.msg
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only sets the sign-in button state: text containing the not-signed-in phrase unlocks the
     * button, and any other text marks today as signed.
     */
    fun isCheckResult(msg: String) {
        if (msg.contains("今天没有签")) {
            judgeSignStatus(false)
        } else {
            judgeSignStatus(true)
        }
    }
    /**
     * Same test as isCheckResult, but a success also raises the shown experience by 20, so "120"
     * becomes "140" without a new user-info request. It assumes the experience text is a plain
     * integer.
     */
    fun checkResult(msg: String) {
        if (msg.contains("今天没有签")) {
            judgeSignStatus(false)
        } else {
            // signing in adds 20 experience points
            val exp = Integer.parseInt((findViewById(R.id.experience) as TextView).text.toString())+20
            (findViewById(R.id.experience) as TextView).text = exp.toString()
            judgeSignStatus(true)
        }
    }
    fun msgResult(msg: String) {
        // "0" or empty hides both the local dot and the MainActivity dot. Any other text shows
        // them and sets the launcher badge, so "3" gives a badge of 3 and "2.6" rounds to 3.
        if (msg == "0" || msg == "") {
            (findViewById(R.id.message_red) as ImageView).visibility = View.GONE
            (activity as MainActivity).hideRedCircle()
        } else {
            (findViewById(R.id.message_red) as ImageView).visibility = View.VISIBLE
            (activity as MainActivity).showRedCircle()
            // If msg is not numeric, toFloat throws and the catch drops it, so the dots still show
            // but the badge count is not set.
            try {
                BadgeUtil.setBadgeCount(activity, Math.round(msg.toFloat()), R.mipmap.ic_launcher)
            } catch (e:Exception){
            }
        }
    }


    /**
     * Signed state disables the whole sign-in row and sets the text_little background, so a repeat
     * tap cannot call check again. Unsigned state enables the row again on the text_red
     * background.
     */
    private fun judgeSignStatus(signed: Boolean) {
        if (signed) {
            (findViewById(R.id.SignIn) as TextView).text = "已签到"
            (findViewById(R.id.getScore)as TextView).text = ""
            (findViewById(R.id.SignIn_ll)as LinearLayout).isEnabled = false
            (findViewById(R.id.SignIn_ll)as LinearLayout).setBackgroundResource(R.color.text_little)
        } else {
            (findViewById(R.id.SignIn) as TextView).text = "签 到"
            (findViewById(R.id.getScore)as TextView).text = " 得积分"
            (findViewById(R.id.SignIn_ll) as LinearLayout).isEnabled = true
            (findViewById(R.id.SignIn_ll)as LinearLayout).setBackgroundResource(R.color.text_red)
        }
    }


override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View?{
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my,
        container,false)
        }


        override fun onViewCreated(view:View,savedInstanceState:Bundle?){
        super.onViewCreated(view,savedInstanceState)
        // Requests start before listeners are bound; both need the inflated view, which is why
        // they run here and not in onCreateView.
        initData()
        initView()
        }

        override fun onResume(){
        super.onResume()
        }

        private fun initView(){
        (findViewById(R.id.SignIn_ll) as LinearLayout).setOnClickListener(this)
        (findViewById(R.id.logout) as TextView).setOnClickListener(this)
        (findViewById(R.id.head_img) as RoundAngleImageView).setOnClickListener(this)
        (findViewById(R.id.my_collect) as TextView).setOnClickListener(this)
        (findViewById(R.id.my_attain) as TextView).setOnClickListener(this)
        (findViewById(R.id.my_comment) as TextView).setOnClickListener(this)
        (findViewById(R.id.my_warehouse) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_message) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_article) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_article_pic) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_article_qa) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_setting) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_qrcode) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_activity) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.my_info) as RelativeLayout).setOnClickListener(this)
        }

        private fun initData(){
        presenter.userInfo(this)
        presenter.isCheck(this)
        presenter.msgCount(this)
        }

        override fun onClick(v:View?){
        // Matches the tapped view by comparing it with each view looked up by id, so every branch
        // does a fresh lookup.
        when(v){
        (findViewById(R.id.my_warehouse) as RelativeLayout) ->
        startActivity(Intent(activity, WareHouseFragmentActivity::class.java))
        (findViewById(R.id.SignIn_ll) as LinearLayout) -> presenter.check(this)
        (findViewById(R.id.logout) as TextView) ->{
        // Logout clears the login flag and empties the token before MainActivity.setFragment runs.
        BasePreference.isLogin = false
        BasePreference.token = ""
        (activity as MainActivity).setFragment()
        }
        (findViewById(R.id.head_img) as RoundAngleImageView) ->
        startActivity(Intent(activity, UserInfoActivity::class.java))
        (findViewById(R.id.my_attain) as TextView) -> {
        // MyQuestionActivity serves several lists, chosen by the "type" extra: attain, collect,
        // post, pic or quest.
        val intent = Intent(activity, MyQuestionActivity::class.java)
        intent.putExtra("type", "attain")
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_collect) as TextView) -> {
        val intent = Intent(activity, MyQuestionActivity::class.java)
        intent.putExtra("type", "collect")
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_comment) as TextView) -> {
        // Comments, messages, settings, QR code and activities each open their own screen with no
        // extras.
        val intent = Intent(activity, MyCommentActivity::class.java)
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_message) as RelativeLayout) -> {
        val intent = Intent(activity, MyMessageActivity::class.java)
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_article) as RelativeLayout) -> {
        val intent = Intent(activity, MyQuestionActivity::class.java)
        intent.putExtra("type", "post")
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_article_pic) as RelativeLayout) -> {
        val intent = Intent(activity, MyQuestionActivity::class.java)
        intent.putExtra("type", "pic")
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_article_qa) as RelativeLayout) -> {
        val intent = Intent(activity, MyQuestionActivity::class.java)
        intent.putExtra("type", "quest")
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_setting) as RelativeLayout) -> {
        val intent = Intent(activity, SettingActivity::class.java)
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_qrcode) as RelativeLayout) -> {
        val intent = Intent(activity, QrCodeActivity::class.java)
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_activity) as RelativeLayout) -> {
        val intent = Intent(activity, MyActivityActivity::class.java)
        activity?.startActivity(intent)
        }
        (findViewById(R.id.my_info) as RelativeLayout) ->
        startActivity(Intent(activity, UserInfoActivity::class.java))
        }
        }

        /**
         * Each time the tab becomes visible, all three requests are sent again and the listeners
         * are bound again. Binding again replaces the old listener with this same fragment.
         */
        override fun setUserVisibleHint(isVisibleToUser:Boolean){
        if (isVisibleToUser){
        initData()
        initView()
        }
        }
}
