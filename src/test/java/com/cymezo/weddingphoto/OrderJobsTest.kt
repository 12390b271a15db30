/*
 * Runs the order list and detail screens against the stub server. Orders are made through
 * makeOrder, unpaid unless markPaid is applied, and the screens are opened in Robolectric and
 * tapped. Effects are read from server.requests, server.mails, toasts, started activities and the
 * pictures album. List loads are counted by their GET multi_back_ele_order requests, so each
 * reload waits for the next count. The detail page reads its order from the Koin-shared
 * OrderInfoEleBean, which the list fills when a row is tapped and openDetail fills directly.
 */
package com.cymezo.weddingphoto

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.weddingphoto.data.InfoOrderEle
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.net.handler.Request
import com.cymezo.weddingphoto.ui.activity.OrderDetailActivity
import com.cymezo.weddingphoto.ui.activity.OrderListActivity
import com.cymezo.weddingphoto.ui.activity.PermissionGrantActivity
import com.cymezo.weddingphoto.ui.activity.PhaseHallActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The order list and detail pages and what they do with an order. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest : AppTest() {
    /**
     * The toast shown once saving to the album has ended; tests wait on it rather than on the
     * files.
     */
    private val saved = "结婚照已保存在「结婚登记照」的文件夹，请查收！"

    /**
     * The first load is waited for, so rows exist before a test reads them.
     */
    private fun openList() = Robolectric.buildActivity(OrderListActivity::class.java).setup().get().also { it.loaded(1) }

    /** Waits until the list has asked the server [n] times and its refresh has ended. */
    private fun OrderListActivity.loaded(n: Int) = waitFor("list load $n") {
        // The count is cumulative over the test, and each request is logged as method and path in
        // one string. State None means the pull-to-refresh has ended after the answer was applied.
        server.requests.count { it == "GET multi_back_ele_order" } >= n &&
            findViewById<SmartRefreshLayout>(R.id.srl_order).state == RefreshState.None
    }

    private fun OrderListActivity.rows() = findViewById<RecyclerView>(R.id.rv_order).adapter!!.itemCount
    /**
     * Only rows that are laid out have a holder; these tests keep to lists of at most two orders.
     */
    private fun OrderListActivity.row(i: Int) = findViewById<RecyclerView>(R.id.rv_order).findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The state text carries its icon as the left compound drawable; the shadow gives the mipmap
     * it came from.
     */
    private fun View.icon(id: Int) = shadowOf(findViewById<TextView>(id).compoundDrawables[0]).createdFromResId
    /**
     * Unlike the other test files, tap returns the click result here instead of asserting it.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    /** The view of the dialog fragment shown under [tag]. */
    private fun FragmentActivity.dialog(tag: String): View {
        // The dialog fragment may be added on a later looper pass, after a network answer, so its
        // view is waited for.
        waitFor("dialog $tag") { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /**
     * Reads the order straight from the server, past the screens, to get its current state.
     */
    private fun fetch(id: String) = runBlocking { Request.creatUposs().getEleOrder(id) }.result!!

    /**
     * markPaid returns whether it found the order; the order is then fetched again, so the
     * returned object carries the paid state.
     */
    private fun paidOrder() = makeOrder(server).also { assertTrue(server.markPaid(it.order_id)) }.let { fetch(it.order_id) }

    /** The detail page as the list opens it: the order in the shared bean, "from" = list. */
    private fun openDetail(order: InfoOrderEle?): OrderDetailActivity {
        // Set before the activity is built: with null, the detail shows its error toast and
        // finishes during setup.
        KoinJavaComponent.get<OrderInfoEleBean>(OrderInfoEleBean::class.java).result = order
        return Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("from", "list")).setup().get()
    }

    /**
     * Saved files are matched by a name ending in the order id plus .jpg and a non-zero length, in
     * the album folder under the public Pictures directory.
     */
    private fun album(id: String) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "结婚登记照")
        .listFiles { f -> f.name.endsWith("$id.jpg") && f.length() > 0 }.orEmpty()

    @Test
    fun listShowsEachOrderAsARow() {
        // The later-made paid order ends up in row 0 and the earlier unpaid one in row 1.
        val unpaid = makeOrder(server)
        val paid = paidOrder()
        val list = openList()
        assertEquals(2, list.rows())
        // create_time is in seconds, so it is multiplied by 1000 for Date; the row shows only the
        // day.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(unpaid.create_time * 1000))
        list.row(0).run {
            assertEquals("订单编号：${paid.order_id}", text(R.id.item_local_pic_name))
            assertEquals("已付款", text(R.id.tv_composing_state))
            assertEquals(R.mipmap.detailed_icon_yes, icon(R.id.tv_composing_state))
            // The two row buttons change their texts with the paid state; joining them checks both
            // at once.
            assertEquals("保存电子照 去冲印", text(R.id.tv_item_cancel) + " " + text(R.id.tv_item_commit))
        }
        list.row(1).run {
            assertEquals("订单编号：${unpaid.order_id}", text(R.id.item_local_pic_name))
            assertEquals("待付款", text(R.id.tv_composing_state))
            assertEquals(R.mipmap.order_icon_unpaid, icon(R.id.tv_composing_state))
            assertEquals("下单时间：$day", text(R.id.item_local_pic_size))
            assertEquals("取消订单 继续支付", text(R.id.tv_item_cancel) + " " + text(R.id.tv_item_commit))
        }
        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun noOrdersShowTheEmptyViewAndAFailedLoadEndsTheRefresh() {
        val list = openList()
        // With no orders, the empty view replaces the list.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_order).visibility)
        // a later refresh with an order shows the list again
        makeOrder(server)
        // autoRefresh starts a second load, which loaded(2) waits for.
        list.findViewById<SmartRefreshLayout>(R.id.srl_order).autoRefresh()
        list.loaded(2)
        assertEquals(View.GONE, list.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_order).visibility)

        // With the server stopped, the next refresh fails; the test checks the failure toast and
        // that the refresh still ends.
        server.stop()
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.srl_order)
        refresh.autoRefresh()
        waitFor("the failure toast") { toast() == "网络异常，请重试！" }
        waitFor("the refresh to end") { refresh.state == RefreshState.None }
    }

    @Test
    fun rowTapOpensTheDetailOfThatOrder() {
        val order = makeOrder(server)
        val list = openList()
        list.row(0).performClick()
        // The list opens the detail for a result with request code 111, which the cancel test
        // answers later.
        val started = shadowOf(list).nextStartedActivityForResult
        assertEquals(111, started.requestCode)
        // Robolectric records the start but does not build the detail, so it is built from the
        // started intent.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, started.intent).setup().get()
        // The row tap put that order into the shared bean before the detail opened.
        assertEquals(order.order_id, KoinJavaComponent.get<OrderInfoEleBean>(OrderInfoEleBean::class.java).result!!.order_id)
        detail.window.decorView.run {
            assertEquals("待付款", text(R.id.tv_order_state))
            assertEquals("立即支付 取消订单", text(R.id.tv_save) + " " + text(R.id.tv_print))
            // The preview and print images load asynchronously, so both are waited for.
            waitFor("the photos") {
                findViewById<ImageView>(R.id.iv_detail_preview).drawable != null &&
                    findViewById<ImageView>(R.id.iv_detail_print).drawable != null
            }
        }

        val none = openDetail(null)
        assertEquals("获取订单详情出错！", toast())
        assertTrue(none.isFinishing)
    }

    @Test
    fun deleteAndCancelInTheListReachTheServerAndReload() {
        val first = makeOrder(server)
        val second = makeOrder(server)
        val list = openList()
        // Row 0 is the second order made, so its delete icon targets that order's id.
        list.row(0).tap(R.id.iv_del)
        list.dialog("deleteDialog").run {
            assertEquals("确认删除订单吗？", text(R.id.tv_tip))
            tap(R.id.commit)
        }
        // A confirmed delete reloads the list, which is the second load.
        list.loaded(2)
        assertTrue("GET delete_ele_order/${second.order_id}" in server.requests)
        assertEquals(1, list.rows())
        assertEquals("订单编号：${first.order_id}", list.row(0).text(R.id.item_local_pic_name))

        // On an unpaid row the cancel button opens the same dialog tag with another tip and sends
        // the same delete request.
        list.row(0).tap(R.id.tv_item_cancel)
        list.dialog("deleteDialog").run {
            assertEquals("确认取消订单吗？", text(R.id.tv_tip))
            tap(R.id.commit)
        }
        list.loaded(3)
        assertTrue("GET delete_ele_order/${first.order_id}" in server.requests)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun cancelInTheDetailAnswers112AndTheListReloads() {
        val order = makeOrder(server)
        val list = openList()
        list.row(0).performClick()
        val started = shadowOf(list).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, started.intent).setup().get()
        // On an unpaid order tv_print is the cancel button, as the texts checked in the row tap
        // test show.
        detail.window.decorView.tap(R.id.tv_print)
        detail.dialog("deleteDialog").run {
            assertEquals("确认取消订单吗？", text(R.id.tv_tip))
            tap(R.id.commit)
        }
        // The detail finishes only after the server answers, so this is waited for.
        waitFor("the detail to close") { detail.isFinishing }
        assertTrue("GET delete_ele_order/${order.order_id}" in server.requests)
        assertEquals(112, shadowOf(detail).resultCode)
        // Results are not passed between activities built by hand, so the detail's result is
        // handed to the list here; the list then reloads.
        shadowOf(list).receiveResult(started.intent, shadowOf(detail).resultCode, null)
        list.loaded(2)
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.ll_empty).visibility)

        // a delete the server refuses (the order is already gone) leaves the detail open
        val gone = makeOrder(server)
        // The detail still holds the order while it is deleted on the server, so the detail's own
        // delete is the second request for that id.
        val stale = openDetail(fetch(gone.order_id))
        runBlocking { Request.creatUposs().deleteEleOrder(gone.order_id) }
        stale.window.decorView.tap(R.id.tv_print)
        stale.dialog("deleteDialog").tap(R.id.commit)
        waitFor("the refused delete") { server.requests.count { it == "GET delete_ele_order/${gone.order_id}" } == 2 }
        // The sleep and idle give the refused answer time to reach the main thread before the
        // detail is checked.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(stale.isFinishing)
    }

    @Test
    fun continuePayAsksAlipayAndTheOrderStaysUnpaid() {
        val order = makeOrder(server)
        val list = openList()
        // On an unpaid row tv_item_commit continues payment and opens the pay dialog; tapping pay
        // at once asks the server for an Alipay order string.
        list.row(0).tap(R.id.tv_item_commit)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cl_pay).performClick()
        // The attempt ends in the not-paid toast, which the test waits for.
        waitFor("the Alipay answer") { toast() == "未支付" }
        assertTrue("GET alipay/${order.order_id}" in server.requests)

        // Cleared so the second wait cannot match the toast left by the list.
        ShadowToast.reset()
        val detail = openDetail(fetch(order.order_id))
        detail.window.decorView.tap(R.id.tv_save)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cl_pay).performClick()
        waitFor("the Alipay answer in the detail") { toast() == "未支付" }
        // The list and the detail each asked for their own order string.
        assertEquals(2, server.requests.count { it == "GET alipay/${order.order_id}" })
        // The attempts leave the order unpaid on the server and in the detail's state text.
        assertFalse(fetch(order.order_id).order_state)
        assertEquals("待付款", detail.window.decorView.text(R.id.tv_order_state))
    }

    @Test
    fun saveFromTheListAsksForStorageAndWritesThePhotoAndThePrintSheet() {
        val order = paidOrder()
        val list = openList()
        // On a paid row tv_item_cancel is the save button; it opens the save dialog tagged
        // mSaveDialog.
        list.row(0).tap(R.id.tv_item_cancel)
        list.dialog("mSaveDialog").tap(R.id.btn_save_local)
        // Without the storage permission, saving first starts PermissionGrantActivity, which asks
        // with request code 1002.
        val ask = shadowOf(list).nextStartedActivity
        assertEquals(PermissionGrantActivity::class.java.name, ask.component!!.className)
        val grant = Robolectric.buildActivity(PermissionGrantActivity::class.java, ask).setup().get()
        assertEquals("订单制作完成后保存", grant.window.decorView.text(R.id.tv_permission_desc))
        assertEquals(1002, shadowOf(grant).lastRequestedPermission.requestCode)
        assertTrue(album(order.order_id).isEmpty())

        // Both steps are needed: the shadow grant makes later permission checks pass, and the
        // callback delivers the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        grant.onRequestPermissionsResult(1002, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
        assertTrue(grant.isFinishing)
        waitFor("the saved photos") { toast() == saved }
        // A printable order also downloads its print sheet, so two files end up in the album.
        assertTrue("GET image/${order.order_id}_print.jpg" in server.requests)
        assertEquals(2, album(order.order_id).size)
        waitFor("the save dialog to close") { list.supportFragmentManager.findFragmentByTag("mSaveDialog") == null }
    }

    @Test
    fun saveFromTheDetailOfAnOrderThatCannotBePrintedWritesOnlyThePhoto() {
        // With printable false the order has no print sheet, and the permission is granted
        // beforehand so no permission page opens.
        server.printable = false
        val order = paidOrder()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val detail = openDetail(order)
        detail.window.decorView.tap(R.id.tv_save)
        detail.dialog("mSaveDialog").tap(R.id.btn_save_local)
        assertNull(shadowOf(detail).nextStartedActivity)
        waitFor("the saved photo") { toast() == saved }
        assertEquals(1, album(order.order_id).size)
    }

    @Test
    fun aRefusedStoragePermissionSendsTheNextTapToTheAppSettings() {
        val detail = openDetail(paidOrder())
        detail.window.decorView.tap(R.id.tv_save)
        val dialog = detail.dialog("mSaveDialog")
        dialog.tap(R.id.btn_save_local)
        val grant = Robolectric.buildActivity(PermissionGrantActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        grant.onRequestPermissionsResult(1002, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_DENIED))
        assertTrue(grant.isFinishing)

        // After a refusal, the next save tap opens this app's settings page instead of asking
        // again.
        dialog.tap(R.id.btn_save_local)
        val settings = shadowOf(detail).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${detail.packageName}", settings.dataString)
    }

    @Test
    fun mailSendsTheOrderOrKeepsTheDialogOnABadAddress() {
        val order = paidOrder()
        val detail = openDetail(order)
        detail.window.decorView.run {
            assertEquals("已付款", text(R.id.tv_order_state))
            assertEquals("保存电子照 去冲印", text(R.id.tv_save) + " " + text(R.id.tv_print))
            tap(R.id.tv_save)
        }
        val dialog = detail.dialog("mSaveDialog")
        fun send(vararg fields: Pair<Int, String>) {
            fields.forEach { (id, s) -> dialog.findViewById<EditText>(id).setText(s) }
            dialog.tap(R.id.btn_save_mail)
        }
        // A malformed address ends in the failure toast with no mail reaching the server, and the
        // dialog stays open for another try.
        send(R.id.et_save_mail to "bride.example.com")
        waitFor("the failure") { toast() == "发送邮箱失败，邮箱地址格式不正确" }
        assertTrue((detail.supportFragmentManager.findFragmentByTag("mSaveDialog") as DialogFragment).dialog!!.isShowing)
        assertTrue(server.mails.isEmpty())

        // The fields end up in the mail's JSON as user_email, custom_data.title, filename and
        // custom_data.content, next to order_id.
        send(R.id.et_save_mail to "bride@example.com", R.id.et_save_mail_name to "我们的结婚照",
            R.id.et_save_file_name to "wedding", R.id.et_save_content to "请查收")
        waitFor("the mail") { toast() == "发送邮箱成功！" }
        val mail = server.mails.single()
        assertEquals(order.order_id, mail["order_id"].asString)
        assertEquals("bride@example.com", mail["user_email"].asString)
        assertEquals("wedding", mail["filename"].asString)
        assertEquals("我们的结婚照", mail["custom_data"].asJsonObject["title"].asString)
        assertEquals("请查收", mail["custom_data"].asJsonObject["content"].asString)
        waitFor("the save dialog to close") { detail.supportFragmentManager.findFragmentByTag("mSaveDialog") == null }
    }

    @Test
    fun printOpensThePrintPageOrShowsTheFailure() {
        val order = paidOrder()
        val detail = openDetail(order)
        // For a paid order tv_print goes to printing: the page opens only after the server
        // answers, with the serial number, back number, fair flag and a url that carries the
        // image, spec name and sheet count.
        detail.window.decorView.tap(R.id.tv_print)
        // peek leaves the started intent in place for nextStartedActivity to take.
        waitFor("the print page") { shadowOf(detail).peekNextStartedActivity() != null }
        val page = shadowOf(detail).nextStartedActivity
        assertEquals(PhaseHallActivity::class.java.name, page.component!!.className)
        assertEquals(order.serial_number, page.getStringExtra("serial_number"))
        assertEquals(0, page.getIntExtra("back_number", -1))
        assertEquals(order.is_fair, page.getBooleanExtra("is_fair", !order.is_fair))
        Uri.parse(page.getStringExtra("url")).run {
            assertEquals(order.url[0], getQueryParameter("image_url"))
            assertEquals(server.specName, getQueryParameter("spec_name"))
            assertEquals("${server.unitPerPrinting}", getQueryParameter("sheets_number"))
        }

        // An unknown serial number gives the upload-failure toast and opens no page.
        val unknown = openDetail(order.copy(serial_number = "SN-unknown"))
        unknown.window.decorView.tap(R.id.tv_print)
        waitFor("the failure toast") { toast() == "上传图片失败 请稍后重试~~~" }
        assertNull(shadowOf(unknown).nextStartedActivity)

        val notFair = makeOrder(server, isFair = false).also { server.markPaid(it.order_id) }
        val list = openList()
        // Row 0 is the not-fair order just made; the print page gets is_fair false from it.
        list.row(0).tap(R.id.tv_item_commit)
        waitFor("the print page from the list") { shadowOf(list).peekNextStartedActivity() != null }
        val fromList = shadowOf(list).nextStartedActivity
        assertEquals(PhaseHallActivity::class.java.name, fromList.component!!.className)
        assertEquals(notFair.serial_number, fromList.getStringExtra("serial_number"))
        assertFalse(fromList.getBooleanExtra("is_fair", true))
        assertEquals(notFair.url[0], Uri.parse(fromList.getStringExtra("url")).getQueryParameter("image_url"))

        server.printable = false
        paidOrder()
        list.findViewById<SmartRefreshLayout>(R.id.srl_order).autoRefresh()
        list.loaded(2)
        list.row(0).tap(R.id.tv_item_commit)
        // Checked without a wait: the unprintable order is refused at once, and the print post
        // count stays at 3, one each for the detail, unknown-serial and list prints.
        assertEquals("此订单规格不支持冲印", toast())
        assertEquals(3, server.requests.count { it == "POST print_platform_picture_key" })
    }
}
