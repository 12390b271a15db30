package com.cymezo.weddingphoto.utils

import android.content.Context
import android.content.Intent
import com.cymezo.weddingphoto.ui.activity.PhaseHallActivity

object WebPageLauncher {

    /**
     * 打开 PhaseHallActivity 的公共入口
     *
     * @param url 页面地址
     * @param context 上下文
     * @param show 传给页面的 "show" 参数
     * @param title 页面标题（可选）
     */
    fun openWebPage(url: String, context: Context, show: Boolean = false, title: String? = null) {
        val intent = Intent(context, PhaseHallActivity::class.java).apply {
            putExtra("url", url)
            putExtra("show", show)
            // Null or empty titles put no "webtitle" extra, leaving the page without that key.
            if (!title.isNullOrEmpty()) {
                putExtra("webtitle", title)
            }
        }
        // A non-Activity context may need FLAG_ACTIVITY_NEW_TASK, which is not added here.
        context.startActivity(intent)
    }
}
