package com.cymezo.weddingphoto.wxapi

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * WeChat starts this activity with its answer to a payment (PayReq); it is read as in
 * WXEntryActivity. The answer goes on to the screens that wait for it (PreviewActivity,
 * PhaseHallActivity) as the local broadcast "wechat_payment_action" with "code" = the answer's
 * errCode (0 paid, -2 cancelled).
 */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp) {
        // Only payment answers are broadcast. This override does not call super, so it never
        // forwards a sign-in answer the way WXEntryActivity does.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("wechat_payment_action").putExtra("code", resp.errCode))
        }
    }
}
