/*
 * A single shared AppManager holds a stack of live activities that callers push and pop.
 * closeActivityByName finishes each tracked activity whose full class name matches, so every
 * duplicate instance of one screen closes together.
 */
package miderex.app.common

import android.app.Activity
import java.util.Stack

/**
 * 管理BaseActivity的栈：onCreate时入栈，onDestroy时出栈，
 * 流程可以据此关闭不是自己打开的界面（如注册成功后关闭登录页）
 */
class AppManager private constructor() {
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun popActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * 结束栈中所有类名（完整类名）相同的Activity
     */
    fun closeActivityByName(name: String) {
        activityStack.filter { it.javaClass.name == name }.forEach { it.finish() }
    }

    companion object {
        @JvmField
        val instance = AppManager()

        fun getInstance() = instance
    }
}
