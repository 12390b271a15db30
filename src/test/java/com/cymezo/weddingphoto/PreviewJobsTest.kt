/*
 * Opens PreviewActivity the way the launcher would, by running MainViewModel's app switch,
 * optional grant requests and photo upload against the fake server. It then exercises the screen:
 * the two tabbed pages, and the beauty switch that swaps fair and not-fair images. It also covers
 * buying through Alipay, WeChat prepay or a free mini program grant, printing, and the failures
 * that leave no order. Results are read back from Koin singletons (ProductResponse, BgBitmap,
 * GrantData, OrderInfoEleBean), from the activities started next and from the server's request
 * log. Native graphics mode makes the pixel checks read real decoded bitmaps.
 */
package com.cymezo.weddingphoto

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cymezo.weddingphoto.data.BgBitmap
import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.ui.activity.OrderDetailActivity
import com.cymezo.weddingphoto.ui.activity.PhaseHallActivity
import com.cymezo.weddingphoto.ui.activity.PreviewActivity
import com.cymezo.weddingphoto.utils.AppPreferences
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import com.cymezo.weddingphoto.viewModel.MainViewModel
import com.cymezo.weddingphoto.wxapi.WXPayEntryActivity
import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreviewJobsTest : AppTest() {

    /**
     * Looks up the Koin singleton of type T, the same instance the activities read and write.
     */
    private inline fun <reified T : Any> koin(): T = KoinJavaComponent.get(T::class.java)

    /**
     * As the launcher does: the app switch, [grants] grant codes and a made photo through MainViewModel, the Koin
     * ProductResponse filled, then PreviewActivity with the key and task id.
     */
    private fun openPreview(grants: Int = 0, taskId: String? = null): ActivityController<PreviewActivity> {
        // No in-progress polls, so the task finishes on its first poll.
        server.pollsInProgress = 0
        val vm = MainViewModel()
        vm.appSwitch()
        repeat(grants) {
            // The test waits for a non-empty list that differs from the one before the call, then
            // puts the earlier codes back at its front; after n rounds it holds every fetched code
            // in fetch order.
            val had = vm.grantResult.result.orEmpty()
            vm.grant()
            waitFor("a grant") { vm.grantResult.result.orEmpty().let { it.isNotEmpty() && it != had } }
            vm.grantResult.result!!.addAll(0, had)
        }
        vm.upImage(testBitmap())
        // Both the made photo and the switch are needed, since save and print behave differently
        // without the switch, as the login test shows.
        waitFor("the photo") { vm.productResponse.value != null && vm.appSwitchLiveData.value == true }
        // The intent carries only the key and the task id, so the product is handed over through
        // the Koin singleton, as in the launcher flow.
        koin<ProductResponse>().result = vm.productResponse.value!!.result
        // taskId lets a test name a task the server does not know.
        val intent = Intent().putExtra("key", vm.taskRequest.key).putExtra("taskId", taskId ?: vm.taskId)
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup()
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView as its first child; a page not yet
     * bound has no view holder, so this returns null rather than failing.
     */
    private fun PreviewActivity.page(i: Int): ImageView? =
        (findViewById<ViewPager2>(R.id.vp_preview).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(i)?.itemView?.findViewById(R.id.iv_preview)

    private fun ImageView?.bitmap(): Bitmap? = (this?.drawable as? BitmapDrawable)?.bitmap
    /**
     * Red channel of one pixel; the beauty checks compare only this channel.
     */
    private fun red(b: Bitmap?, x: Int, y: Int) = Color.red(b!!.getPixel(x, y))
    private fun click(v: View?) = v!!.performClick()

    @Test
    fun previewShowsThePhotoAndThePrintSheetAndTheBeautySwitchSwapsThem() {
        val activity = openPreview().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tl_preview)
        assertEquals(listOf("电子照", "冲印照"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Page images and the spec background arrive asynchronously, so the pixel checks wait for
        // all three.
        waitFor("both pages and the spec's background") {
            activity.page(0).bitmap() != null && activity.page(1).bitmap() != null && koin<BgBitmap>().bg != null
        }
        // Reference red level of the fair photo, compared later against its slot on the sheet and
        // against the swapped image.
        val fair = red(activity.page(0).bitmap(), 20, 25)
        val sheet = activity.page(1).bitmap()!!
        // The second page is a composed print sheet of 898 by 603 pixels, not the photo itself.
        assertEquals(898 to 603, sheet.width to sheet.height)
        assertTrue(abs(red(sheet, 617, 185) - fair) < 12)   // the photo in the second of four slots
        assertTrue(Color.green(sheet.getPixel(800, 40)) > 240)   // white sheet around the slots

        click(activity.findViewById<SwitchCompat>(R.id.sw_beauty))
        // The not-fair image must be redder by more than 15, both as the photo and in its slot on
        // the sheet.
        waitFor("the not-fair photo on both pages") {
            red(activity.page(0).bitmap(), 20, 25) > fair + 15 && red(activity.page(1).bitmap(), 617, 185) > fair + 15
        }
        val bg = (activity.page(0)!!.background as BitmapDrawable).bitmap
        // The page background is the BgBitmap instance itself, and its colour matches the server's
        // background within 8.
        assertSame(koin<BgBitmap>().bg, bg)
        assertEquals(server.backgroundColor.red.toDouble(), red(bg, 10, 10).toDouble(), 8.0)
    }

    @Test
    fun withoutAProductThePreviewReportsItAndCloses() {
        // With no key, task id or product, the activity must log the failure under the PhotoApp
        // tag and finish itself.
        val activity = Robolectric.buildActivity(PreviewActivity::class.java).setup().get()
        waitFor("the preview to close") { activity.isFinishing }
        assertTrue(ShadowLog.getLogsForTag("PhotoApp").any { it.msg == "图片加载出现异常情况，请重新制作！" })
    }

    @Test
    fun buyingWithAlipayLeavesAnUnpaidOrderAndOpensItsDetail() {
        // Price in cents: 1990 is shown as 19.90 in the pay dialog.
        server.price = 1990
        val activity = openPreview().get()
        click(activity.findViewById(R.id.tv_save))
        val pay = ShadowDialog.getLatestDialog()
        assertEquals("19.90 确认支付", pay.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals(View.INVISIBLE, pay.findViewById<View>(R.id.tv_1314).visibility)
        assertEquals(View.GONE, pay.findViewById<View>(R.id.cl_wechart).visibility)   // no grant
        // Paying without choosing WeChat goes through Alipay, which the test sees only as a GET
        // alipay request; the order stays unpaid.
        click(pay.findViewById(R.id.cl_pay))
        waitFor("the order detail") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals("preview", next.getStringExtra("from"))
        val order = koin<OrderInfoEleBean>().result!!
        // Unpaid, and fair because the beauty switch was never touched.
        assertFalse(order.order_state)
        assertTrue(order.is_fair)
        assertTrue("GET alipay/${order.order_id}" in server.requests)
        // The preview finishes once it hands over to the order detail.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun buyingWithWechatAsksForPrepayAsTheCodeSaysAndOpensTheDetailOnceWechatAnswersPaid() {
        val activity = openPreview().get()
        click(activity.findViewById(R.id.tv_save))
        val pay = ShadowDialog.getLatestDialog()
        click(pay.findViewById(R.id.ll_wechart))
        click(pay.findViewById(R.id.cl_pay))
        // The prepay requests run behind the loading dialog, so the wait holds until the dialog
        // closes.
        waitFor("the prepay requests") { !LoadingDialogManager.isDialogShowing() && server.requests.any { it.startsWith("GET wechat_pay/") } }
        val prepay = server.requests.filter { it.startsWith("GET wechat_pay/") }
        // Seven requests, all to the same order path; the detail must not open before WeChat
        // answers.
        assertEquals(7, prepay.size)
        assertEquals(1, prepay.toSet().size)
        assertNull(shadowOf(activity).nextStartedActivity)
        // WeChat answers through WXPayEntryActivity: cancelled, then paid.
        wechatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertTrue(ShadowLog.getLogsForTag("PhotoApp").any { it.msg == "未支付" })
        assertNull(shadowOf(activity).nextStartedActivity)
        // A PayResp left at its default errCode of 0 counts as paid and opens the detail.
        wechatAnswers(WXPayEntryActivity::class.java, PayResp())
        waitFor("the order detail") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(OrderDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The paid order is the one whose id the prepay requests carried.
        assertEquals(prepay[0].removePrefix("GET wechat_pay/"), koin<OrderInfoEleBean>().result!!.order_id)
    }

    @Test
    fun withoutTheAppSwitchSaveAndPrintAskForALogin() {
        // havePay false leaves the app switch off, so save and print each stop at a toast, before
        // any dialog or serial number request.
        server.havePay = false
        val activity = openPreview().get()
        for (id in listOf(R.id.tv_save, R.id.tv_print)) {
            // Cleared so that toast() reads the toast this click raised.
            ShadowToast.reset()
            click(activity.findViewById(id))
            assertEquals("订单生成失败，请先登录账号", toast())
        }
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(server.requests.any { "serial_number" in it })
    }

    @Test
    fun aRefusedSerialNumberStopsTheLoadingDialogAndMakesNoOrder() {
        // An unknown task id makes the server refuse every serial number request.
        val activity = openPreview(taskId = "no-such-task").get()
        // Needs both the refusal count and a closed loading dialog, so each step waits for its own
        // refusal.
        fun refused(n: Int) = server.requests.count { it == "POST wedding_photo/serial_number" } == n && !LoadingDialogManager.isDialogShowing()
        click(activity.findViewById(R.id.tv_print))
        waitFor("the refused print serial number") { refused(1) }
        click(activity.findViewById(R.id.tv_save))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cl_pay))
        waitFor("the refused order serial number") { refused(2) }
        assertNull(shadowOf(activity).nextStartedActivity)
        // Neither an order nor a print key was posted after the refusals.
        assertFalse(server.requests.any { it == "POST ele_order" || it == "POST print_platform_picture_key" })
    }

    @Test
    fun freeOrderFromTheMiniProgramUsesTheFirstGrantAndKeepsTheRest() {
        // Three grant codes are fetched, in order, before the preview opens.
        val controller = openPreview(grants = 3)
        val activity = controller.get()
        // Copied now, because the free order changes the singleton's list.
        val grants = koin<GrantData>().result!!.toList()
        click(activity.findViewById(R.id.tv_save))
        val pay = ShadowDialog.getLatestDialog()
        // The WeChat row shows here with grant codes held, while the Alipay test, with none, finds
        // it gone.
        assertEquals(View.VISIBLE, pay.findViewById<View>(R.id.cl_wechart).visibility)
        click(pay.findViewById(R.id.tv_we_end))
        // Pausing and resuming stands for the return from the mini program, after which the order
        // detail is awaited.
        controller.pause().resume()   // back from the mini program
        waitFor("the order detail") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(OrderDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(koin<OrderInfoEleBean>().result!!.order_state)   // the server took the code: free
        // Only the first code is used; the rest stay both in memory and in the stored preferences.
        assertEquals(grants.drop(1), koin<GrantData>().result)
        assertEquals(grants.drop(1), AppPreferences().getGrantResults())
    }

    @Test
    fun printFromThePreviewOpensThePrintPageWithTheSerialNumber() {
        val activity = openPreview().get()
        // The switch selects the not-fair photo, which the print page URL and the is_fair extra
        // must reflect.
        click(activity.findViewById<SwitchCompat>(R.id.sw_beauty))   // print the not-fair photo
        click(activity.findViewById(R.id.tv_print))
        waitFor("the print page") { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PhaseHallActivity::class.java.name, next.component!!.className)
        // The print page gets its data as query parameters of one URL, plus separate serial_number
        // and is_fair extras.
        val url = Uri.parse(next.getStringExtra("url"))
        val taskId = activity.intent.getStringExtra("taskId")
        assertEquals(server.baseUrl + "image/${taskId}_not_fair.jpg", url.getQueryParameter("image_url"))
        assertEquals(server.specName, url.getQueryParameter("spec_name"))
        // sheets_number comes from the server's unitPerPrinting.
        assertEquals("${server.unitPerPrinting}", url.getQueryParameter("sheets_number"))
        assertTrue(next.getStringExtra("serial_number")!!.startsWith("SN"))
        // The default is true, so a missing extra would fail this check.
        assertFalse(next.getBooleanExtra("is_fair", true))
        assertFalse(LoadingDialogManager.isDialogShowing())
    }
}
