/*
 * Robolectric tests of PhaseHallActivity, the web-page screen. They cover loading the url extra
 * (or the default address), copying the page title and hiding the progress bar, handling links,
 * and the bridge methods called directly from Kotlin. They also check poster saving into the album
 * and how WeChat pay and sign-in answers reach the page. The page's effects are observed through
 * the shadow WebView's last loaded URL, through toasts and through files in the public album
 * folder, with the stub server serving images and being stopped to force failures.
 */
package com.cymezo.weddingphoto

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.cymezo.weddingphoto.ui.activity.PhaseHallActivity
import com.cymezo.weddingphoto.wxapi.WXEntryActivity
import com.cymezo.weddingphoto.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageTest : AppTest() {

    /**
     * Puts the url extra only when one is given, so open() shows the default page.
     */
    private fun open(url: String? = null) = Robolectric.buildActivity(
        PhaseHallActivity::class.java,
        Intent().apply { if (url != null) putExtra("url", url) }).setup().get()

    private fun PhaseHallActivity.web() = findViewById<WebView>(R.id.pay_rule_web_view)

    /**
     * Lists non-empty files in the album folder, so unfinished or empty files are not counted.
     */
    private fun album() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "结婚登记照")
        .listFiles().orEmpty().filter { it.length() > 0 }

    @Test
    fun loadsItsUrlWithThePageTitle() {
        // With no url extra, the screen loads its built-in address.
        assertEquals("https://www.webapp.example/payrule", shadowOf(open().web()).lastLoadedUrl)
        val url = server.baseUrl + "rules"
        val activity = open(url)
        val web = activity.web()
        val page = shadowOf(web)
        assertEquals(url, page.lastLoadedUrl)
        val title = activity.findViewById<TextView>(R.id.pay_rule_title)
        page.pushEntryToHistory(url)
        // The chrome client copies the reported title into the header view.
        page.webChromeClient.onReceivedTitle(web, web.title)
        assertEquals(web.title, title.text.toString())
        // Progress 100 hides the progress bar.
        page.webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pb_webView_progress).visibility)
        // A page whose title is only its address shows the app's name.
        title.text = ""
        page.webViewClient.onPageFinished(web, url)
        assertEquals("结婚登记照", title.text.toString())
        // a link of another scheme is not loaded into the page with the bridge
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(web, "content://x/y"))
        assertEquals(url, page.lastLoadedUrl)
    }

    @Test
    fun bridgeWithoutWechatAndBack() {
        val activity = open()
        // The arguments are the pay request fields passed through the bridge.
        activity.askWechatRequest("n", "p", "wx1", "1", "s", "a", "Sign=WXPay")
        activity.loginWx()
        // Robolectric's package manager has no WeChat installed, so neither pay nor sign-in starts
        // an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.shareToWx(0, server.baseUrl + "image/x.jpg", "文案")
        assertEquals("请先安装微信！", toast())
        // The back bridge call finishes the screen.
        activity.backNative()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun savePosterWritesTheAlbumOrSaysItFailed() {
        val order = makeOrder(server)
        val activity = open()
        val before = album().size
        // The starting toast appears at once; the download continues in the background.
        activity.savePoster(order.url[0])
        assertEquals("正在下载海报...", toast())
        waitFor("poster saved") { toast() == "海报下载完成！" }
        // A successful save adds exactly one non-empty file to the album.
        assertEquals(before + 1, album().size)

        // The stub answers 404 for this name, which gives the save-failure toast.
        activity.savePoster(server.baseUrl + "image/none.jpg")
        waitFor("missing poster") { toast() == "海报保存失败! 请稍候重试！" }
        // With the server stopped, the request cannot connect, and the toast differs from the 404
        // case.
        server.stop()
        activity.savePoster(order.url[0])
        waitFor("no server") { toast() == "下载失败,请重试！" }
        // Neither failure leaves a file behind.
        assertEquals(before + 1, album().size)
    }

    @Test
    fun wechatsPayAndSignInAnswersReachThePage() {
        val page = shadowOf(open().web())
        // Delivers the response through the given WeChat entry activity, checks that the entry
        // finishes, and returns the page's last loaded URL.
        fun answer(entry: Class<out Activity>, resp: BaseResp): String {
            assertTrue(wechatAnswers(entry, resp).isFinishing)
            return page.lastLoadedUrl
        }
        // A default PayResp has error code 0, which is reported as value:true.
        assertEquals("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:true})",
            answer(WXPayEntryActivity::class.java, PayResp()))
        assertEquals("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:false})",
            answer(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }))
        // The authorization code is passed into the page unchanged.
        assertEquals("javascript:androidCallBack.loginSuccessCallBack('c0de')",
            answer(WXEntryActivity::class.java, SendAuth.Resp().apply { code = "c0de" }))
        // A denied sign-in reports loginFail even though a code is set.
        assertEquals("javascript:androidCallBack.loginSuccessCallBack('loginFail')",
            answer(WXEntryActivity::class.java, SendAuth.Resp().apply { code = "c0de"; errCode = BaseResp.ErrCode.ERR_AUTH_DENIED }))

        // a closed page hears no more answers
        val closed = Robolectric.buildActivity(PhaseHallActivity::class.java).setup()
        val closedPage = shadowOf(closed.get().web())
        // After destroy the page no longer listens, so its URL stays at the default address.
        closed.destroy()
        wechatAnswers(WXPayEntryActivity::class.java, PayResp())
        assertEquals("https://www.webapp.example/payrule", closedPage.lastLoadedUrl)
    }

    @Test
    fun anAnswerNotFromWechatReachesNothing() {
        val url = server.baseUrl + "rules"
        val page = shadowOf(open(url).web())
        // Two ways to break an answer: drop the token extra, or replace the message checksum with
        // a different 16-byte array.
        val changes = listOf<Intent.() -> Unit>(
            { removeExtra("wx_token_key") },
            { putExtra("_mmessage_checksum", ByteArray(16)) })
        for (change in changes) {
            // The entry activities still finish on a rejected answer.
            assertTrue(wechatAnswers(WXPayEntryActivity::class.java, PayResp(), change).isFinishing)
            assertTrue(wechatAnswers(WXEntryActivity::class.java, SendAuth.Resp().apply { code = "c0de" }, change).isFinishing)
        }
        // The page never received a javascript: callback from either entry.
        assertEquals(url, page.lastLoadedUrl)
    }
}
