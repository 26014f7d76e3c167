/*
 * Shows a small settings menu whose title and single entry change with a step counter: step 1 is
 * the settings list, step 2 is the about screen, and step 3 opens AgreementActivity. Tapping the
 * entry moves the step up, while the back arrow and the system back key move it down. judgeStep
 * then either redraws the screen or leaves it.
 */
package miderex.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import miderex.app.R
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class SettingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
    }

    /**
     * Set to 1 by initView; a value of 0 makes judgeStep finish the activity.
     */
    private var step = 0
    private fun initView() {
        center_txt.text = "系统设置"
        left_img.setImageResource(R.drawable.xj_nav_back_black)
        left_img.onClick {
            stepLow()
        }
        step = 1
        setting_one.onClick {
            stepTop()
        }
    }

    private fun judgeStep() {
        when (step) {
            0 -> {
                finish()
            }
            1 -> {
                center_txt.text = "系统设置"
                setting_one.text = "关于" + getString(R.string.app_name)
            }
            2 -> {
                center_txt.text = "关于" + getString(R.string.app_name)
                setting_one.text = "服务协议和隐私政策"
            }
            3 -> {
                startActivity(Intent(this, AgreementActivity::class.java))
            }
        }
    }

    /**
     * Goes from 3 (the about screen, back from AgreementActivity) or 2 back to 1, and from 1 to 0,
     * which finishes the activity; judgeStep then runs for the new step.
     */
    private fun stepLow() {
        if (step == 3 || step == 2)
            step = 1
        else if (step == 1)
            step = 0
        judgeStep()
    }

    private fun stepTop() {
        if (step == 1)
            step = 2
        else if (step == 2)
            step = 3
        judgeStep()
    }

    /**
     * Replaces the default so that back walks down the steps instead of closing the activity at
     * once.
     */
    override fun onBackPressed() {
        stepLow()
    }
}
