/*
 * Moves the first child of a content container into a new AutoHideIMEFrameLayout and puts that
 * wrapper back in the container; the activity and fragment entry points only find the container
 * and pass it to wrapContent.
 */
package com.cymezo.weddingphoto.utils

import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.Fragment

object ImeAutoHideHelper {

    /**
     * 用法：
     * ImeAutoHideHelper.wrapActivityContent(this)
     */
    fun wrapActivityContent(activity: Activity) {
        val contentParent = activity.findViewById<ViewGroup>(android.R.id.content)
        wrapContent(contentParent)
    }
    /**
     * 用法：Fragment 中调用
     * ImeAutoHideHelper.wrapFragmentView(this)
     */
    fun wrapFragmentView(fragment: Fragment) {
        // The fragment's view must already exist and be attached, because both the non-null
        // assertion and the ViewGroup cast depend on it.
        val contentParent = fragment.view!!.parent as ViewGroup
        wrapContent(contentParent)
    }

    /**
     * Only the child at index 0 is wrapped, and the wrapper is added at the end with the child's
     * width and height (MATCH_PARENT stays MATCH_PARENT); a second call wraps the wrapper again.
     */
    fun wrapContent(contentParent: ViewGroup) {
        // 原始内容视图：宿主 XML（例如 Activity 的 setContentView / 或 DialogFragment 的加载 layoutId）产生的根

        val child = contentParent.getChildAt(0)

        // 保存原始 LayoutParams
        val originalLayoutParams = child.layoutParams

        // 从容器中移除原始内容
        contentParent.removeView(child)

        // 包裹容器
        val autoHideLayout = AutoHideIMEFrameLayout(child.context)

        // 将原始内容添加到包裹容器里（不改 id）
        autoHideLayout.addView(child)

        // 构造包裹容器的 LayoutParams，沿用原始内容的宽高
        val newParams = ViewGroup.LayoutParams(
            originalLayoutParams.width,
            originalLayoutParams.height,
        )

        // 将包裹容器重新添加到内容容器中
        contentParent.addView(autoHideLayout, newParams)
    }

}
