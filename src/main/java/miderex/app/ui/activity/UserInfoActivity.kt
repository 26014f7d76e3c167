/*
 * Edits the user's profile. The fields are first filled from BasePreference, and the presenter is
 * asked for the trade list so that tradeResult can show the name of the stored trade. The member
 * variables hold the values to submit. They start from the stored preferences and are overwritten
 * by the sex dialog, by the trade returned from TradeActivity and by the save handler. Saving
 * checks the text fields and then sends everything through presenter.changeUserInfo. The avatar is
 * picked through ImageDialog, which also receives the permission and activity results forwarded
 * from here.
 */
package miderex.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import miderex.app.R
import miderex.app.common.BaseActivity
import miderex.app.common.BasePreference
import miderex.app.data.bean.TradeBean
import miderex.app.ext.toast
import miderex.app.mvp.impls.UserInfoPresenter
import miderex.app.utils.DialogUtil
import miderex.app.utils.GlideUtils
import miderex.app.utils.ImageDialog

import kotlinx.android.synthetic.main.activity_userinfo.*

import org.devio.takephoto.permission.PermissionManager

/**
 * 编辑用户信息
 */
class UserInfoActivity : BaseActivity<UserInfoPresenter>(), View.OnClickListener {

    /**
     * Starts as the stored trade and is replaced by the id returned from TradeActivity. It is
     * submitted unchanged and is also the key tradeResult searches for.
     */
    private var tradeId: String = BasePreference.trade_id
    private lateinit var dialog: ImageDialog // 头像选择弹窗
    /**
     * Sex code sent to the server: "1" is shown as 男 and "2" as 女.
     */
    private var sexInt = "0"
    /**
     * Keeps the stored avatar URL unless the dialog has picked a new image.
     */
    private var headImg: String = ""
    private var nickName: String = ""
    private var ageString: String = ""
    private var tradeName: String = ""
    private var phoneTxt: String = ""
    private var addressTxt: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)
        initView()
        initData()
    }

    private fun initView() {
        center_txt.text = "修改个人信息"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        right_txt.text = "保存"

        sex.setOnClickListener(this)
        left_img.setOnClickListener(this)
        right_txt.setOnClickListener(this)
        change.setOnClickListener(this)
        job.setOnClickListener(this)

        GlideUtils.loadNormalImage(this, BasePreference.imgUrl, head_img)
        nickname.setText(BasePreference.nickName)
        // Any stored code other than "1" or "2", including an empty one, is shown as 未知.
        sex.text = if (BasePreference.sex == "1") "男"
        else if (BasePreference.sex == "2") "女"
        else "未知"
        age.setText(BasePreference.age)

        // The dialog is lateinit and must exist before onClick, onRequestPermissionsResult or
        // onActivityResult touch it.
        dialog = ImageDialog(this, R.style.editDialog, head_img, 2)
        headImg = BasePreference.imgUrl
        nickName = BasePreference.nickName
        sexInt = BasePreference.sex
        ageString = BasePreference.age
        phoneTxt = BasePreference.phone
        addressTxt = BasePreference.address

        address.setText(addressTxt)
        phone.setText(phoneTxt)
    }

    private fun initData() {
        presenter.myTrade(this)
    }

    override fun onClick(v: View?) {
        when (v) {
        // 返回按钮
            left_img -> {
                finish()
            }
        // 保存按钮
            right_txt -> {
                nickName = nickname.text.toString()
                ageString = age.text.toString()
                phoneTxt = phone.text.toString()
                addressTxt = address.text.toString()
                // The checks run in order and only the first empty field is reported. For example,
                // if both nickname and age are blank, only the nickname prompt appears. Sex and
                // trade are not checked.
                when {
                    nickName == "" -> toast("请填写昵称")
                    ageString == "" -> toast("请填写年龄")
                    phoneTxt == "" -> toast("请填写手机号")
                    addressTxt == "" -> toast("请填写地址")
                    else -> {
                        // An empty imageString means no new picture was chosen, so the stored URL
                        // is sent.
                        if (dialog.getImageString() != "") {
                            headImg = dialog.getImageString()
                        }
                        presenter.changeUserInfo(this, nickName, headImg, sexInt, ageString, tradeId, addressTxt, phoneTxt)
                    }
                }
            }
        // 更改头像
            change -> {
                if (!dialog.isShowing)
                    dialog.show()
            }
        // 选择行业
            job -> {
                val intent = Intent(this, TradeActivity::class.java)
                // onActivityResult tests the result code, not this request code; TradeActivity
                // sets its result code to 1001.
                startActivityForResult(intent, 1001)
            }
        // 选择性别
            sex -> {
                DialogUtil.sexDialog(this, "", "", object : DialogUtil.ConfirmationListener {
                    // The dialog's yes button selects male and its no button selects female.
                    override fun confirmationYes(tag: String?, position: Int) {
                        sexInt = "1"
                        sex.text = "男"
                        DialogUtil.closeDialog()
                    }

                    override fun confirmationNo(tag: String?, position: Int) {
                        sexInt = "2"
                        sex.text = "女"
                        DialogUtil.closeDialog()
                    }
                }, "CollectVideoDelete", 0)
            }
        }
    }

    /**
     * Scans the loaded trades and stops at the first id matching tradeId. If none matches, the job
     * text stays as it was and tradeName stays empty.
     */
    fun tradeResult(t: ArrayList<TradeBean>) {
        for (i in t.indices) {
            if(t[i].id==tradeId){
                job.text = t[i].name
                tradeName = t[i].name
                break
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type: PermissionManager.TPermissionType = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the permission outcome to the dialog together with its pending invokeParam, so its
        // image request can continue.
        PermissionManager.handlePermissionsResult(this, type, dialog.invokeParam, dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1001) {
            tradeId = data!!.getStringExtra("tradeId")
            job.text = data.getStringExtra("tradeString")
        }

        // Every result reaches the dialog, including the trade result, so the dialog can pick out
        // its own camera or gallery results.
        dialog.onResult(requestCode, resultCode, data)
    }
}
