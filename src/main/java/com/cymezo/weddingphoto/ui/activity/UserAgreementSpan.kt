/*
 * Clickable text span that opens the user agreement page chosen by build flavor, drawn without the
 * usual link underline.
 */
package com.cymezo.weddingphoto.ui.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.cymezo.weddingphoto.BuildConfig
import com.cymezo.weddingphoto.utils.WebPageLauncher

internal class UserAgreementSpan internal constructor() : ClickableSpan() {
    override fun onClick(widget: View) {
        // The oppo flavor gets its own key, while huawei, sougou, vivo and every other flavor
        // resolve to the same address; the view's context, true and the label pass through
        // unchanged.
        WebPageLauncher.openWebPage(
            if (BuildConfig.FLAVOR == "oppo")
                "https://agreement.example/agreement.html?mark=AGREEMENT_MARK_PLACEHOLDER&key=sample-marriage-photo-sample-tech"
            else if (BuildConfig.FLAVOR =="huawei" || BuildConfig.FLAVOR =="sougou")
                "https://agreement.example/agreement.html?mark=AGREEMENT_MARK_PLACEHOLDER&key=marriage-photo-sample-tech"
            else if (BuildConfig.FLAVOR =="vivo")
                "https://agreement.example/agreement.html?mark=AGREEMENT_MARK_PLACEHOLDER&key=marriage-photo-sample-tech"
            else
                "https://agreement.example/agreement.html?mark=AGREEMENT_MARK_PLACEHOLDER&key=marriage-photo-sample-tech",
            widget.context, true, "撤回"
        )
    }

    /**
     * Super is not called, so besides dropping the underline the default link color is not
     * applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false//去除超链接的下划线

    }
}
