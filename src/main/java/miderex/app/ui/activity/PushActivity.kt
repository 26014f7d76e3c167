/*
 * Presents a publishing menu with buttons that open the question, picture and post creation
 * screens, plus a cancel button that closes the menu. It also shows today's day, weekday name and
 * month/year, all read from Utils.
 */
package miderex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import miderex.app.R
import miderex.app.utils.Utils
import kotlinx.android.synthetic.main.activity_push.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class PushActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push)
        initView()

    }

    fun initView() {
        mCancel.onClick {
            finish()
        }
        mQa.onClick {
            val intent = Intent(this@PushActivity, CreateQAActivity::class.java)
            startActivity(intent)
        }
        mPic.onClick {
            val intent = Intent(this@PushActivity, CreateNewPicActivity::class.java)
            startActivity(intent)
        }
        mPost.onClick {
            val intent = Intent(this@PushActivity, CreatePostActivity::class.java)
            startActivity(intent)
        }
        mDay.text = Utils.getDay().toString()
        // The weekday number is shifted down by one: Utils.getWeek() 2 gives 1, shown as Monday; 7
        // gives 6, Saturday; 1 gives 0 and falls to Sunday.
        mWeek.text = when (Utils.getWeek() - 1) {
            1 -> "星期一"
            2 -> "星期二"
            3 -> "星期三"
            4 -> "星期四"
            5 -> "星期五"
            6 -> "星期六"
            else -> "星期日"
        }
        // Month and year are joined as plain numbers with no padding.
        mDate.text = Utils.getMonth().toString() + "/" + Utils.getYear().toString()
    }
}
