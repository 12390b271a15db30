package com.cymezo.weddingphoto.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.weddingphoto.IDApplication
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat starts this activity with its answer to a sign-in (SendAuth, PhaseHallActivity.loginWx)
 * and to shares. A sign-in answer goes on to PhaseHallActivity as the local broadcast "1" with
 * "code" = the answer's code and "errCode" = its errCode.
 */
open class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would still return the intent the activity was first
        // started with, not this newer answer.
        setIntent(intent)
        handleIntent(intent)
    }

    /** An intent that does not come from WeChat is refused by the API; the activity closes either way. */
    private fun handleIntent(intent: Intent) {
        IDApplication.WxApiHolder.wxApi.handleIntent(intent, this)
        // Finishes after every intent, whatever the API made of it, so the activity never stays on
        // screen.
        finish()
    }

    /**
     * Requests from WeChat are ignored.
     */
    override fun onReq(req: BaseReq) = Unit

    override fun onResp(resp: BaseResp) {
        // Only sign-in answers are passed on; share answers end here.
        if (resp is SendAuth.Resp) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent(1.toString()).putExtra("code", resp.code).putExtra("errCode", resp.errCode)
            )
        }
    }
}
