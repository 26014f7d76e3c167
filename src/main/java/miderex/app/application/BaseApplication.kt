/*
 * Runs once at process start: keeps the application as a static context, installs global
 * pull-to-refresh header and footer builders, then creates the WeChat and QQ SDK handles held in
 * companion fields. These lateinit fields are set only in onCreate, so reading them before it runs
 * throws UninitializedPropertyAccessException.
 */
package miderex.app.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.support.multidex.MultiDexApplication

import miderex.app.R
import miderex.app.widght.ModernSkyFooter
import miderex.app.widght.ModernSkyHeader

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

class BaseApplication : MultiDexApplication() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: Context
        val APP_ID: String = "YOUR_WX_APP_ID"
        val APP_SECRET: String = "YOUR_WX_APP_SECRET"
        /**
         * Set by regToWx; used to call the WeChat SDK.
         */
        lateinit var api: IWXAPI

        val QQ_APP_ID: String = "YOUR_QQ_APP_ID"
        val QQ_APP_SECRET: String = "YOUR_QQ_APP_SECRET"
        /**
         * Set by regToQQ with QQ_APP_ID; QQ_APP_SECRET is not read here.
         */
        lateinit var mTencent: Tencent
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before the SDK setup calls, so the static context exists by the time they run.
        instance = this
        initSmartRefreshLayout()
        regToWx()
        regToQQ()
    }

    fun getApplication(): Application {
        return this
    }

    private fun regToQQ() {
        // 创建Tencent实例
        mTencent = Tencent.createInstance(QQ_APP_ID, applicationContext)
    }

    private fun regToWx() {
        //注册到微信
        api = WXAPIFactory.createWXAPI(this, APP_ID, true)
        // Must follow createWXAPI, since api is lateinit until that line assigns it.
        api.registerApp(APP_ID)
    }

    private fun initSmartRefreshLayout() {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreater { context, layout ->
            layout.setPrimaryColorsId(R.color.transparent)//全局设置主题颜色
            layout.setDragRate(0.8f)//拉拽距离比例，越大拉动距离越大
            // As the lambda's last expression, this header is what each SmartRefreshLayout
            // receives.
            ModernSkyHeader(context).setSpinnerStyle(SpinnerStyle.Translate)//指定为平移
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater { context, layout ->
            ModernSkyFooter(context).setSpinnerStyle(SpinnerStyle.Translate)//指定为平移
        }
    }


}
