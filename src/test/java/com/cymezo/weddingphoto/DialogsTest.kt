/*
 * Checks the app's dialogs, shown in a real MainActivity or OrderListActivity: MessageDialog by
 * status number, PrivacyDialog, PayDialog and the LoadingDialogManager singleton. Listener calls
 * are appended to events and compared as a whole list, which checks both which callback fires and
 * how many times. idle() runs the main looper after a fragment is shown or dismissed, so the
 * transaction has taken effect before views are read or the fragment is looked up by tag.
 */
package com.cymezo.weddingphoto

import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.cymezo.weddingphoto.ui.activity.MainActivity
import com.cymezo.weddingphoto.ui.activity.OrderListActivity
import com.cymezo.weddingphoto.ui.dialog.MessageDialog
import com.cymezo.weddingphoto.ui.dialog.PayDialog
import com.cymezo.weddingphoto.ui.dialog.PrivacyDialog
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DialogsTest : AppTest() {
    private val events = mutableListOf<String>()
    /**
     * A new MainActivity per call, taken to the resumed state; the base class has already pointed
     * the app at this test's stub server.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.tap(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /** Shows MessageDialog [status] in [host] as the screens do and gives its view. */
    private fun message(host: MainActivity, status: Int, withText: Boolean = false): View {
        // The status number picks the dialog's texts and buttons; this test uses 3, 4, 5 and 9.
        val dialog = MessageDialog.newInstance(status)
        dialog.setMessageDialogListener(object : MessageDialog.MessageDialogListener {
            override fun cancel() { events += "cancel" }
            override fun commit() { events += "commit" }
        })
        // The text listener is set only when asked for, since only the text-entry status 9 reports
        // a text.
        if (withText) dialog.setEditTextListener(object : MessageDialog.EditTextListener {
            override fun onTextConfirmed(text: String) { events += "text:$text" }
        })
        dialog.show(host.supportFragmentManager, "m$status")
        idle()
        // requireView throws if the fragment's view is not created yet, which is why the looper
        // runs first.
        return dialog.requireView()
    }

    @Test
    fun messageDialogButtonsAndTextReachItsListeners() {
        val host = main()
        val cancelOrder = message(host, 4)
        assertEquals("确认取消订单吗？", cancelOrder.text(R.id.tv_tip))
        assertEquals("取消订单后，订单将无法继续支付且不在列表中展示，确定取消吗？", cancelOrder.text(R.id.camera_message))
        // Status 4 has the two-button row, so the single confirm button is hidden.
        assertFalse(cancelOrder.shown(R.id.confirm))
        cancelOrder.tap(R.id.commit)
        idle()
        // Committing also dismisses the dialog: once the looper has run, its tag m4 is no longer
        // found.
        assertNull(host.supportFragmentManager.findFragmentByTag("m4"))
        // Status 5 is checked only for its cancel button reaching the listener.
        message(host, 5).tap(R.id.cancel)
        // statuses 3 and 6 have a single button, which reports commit
        val single = message(host, 3)
        assertFalse(single.shown(R.id.ll_button))
        single.tap(R.id.confirm)
        assertEquals(listOf("commit", "cancel", "commit"), events)

        events.clear()
        val mail = message(host, 9, withText = true)
        // Status 9 shows the text field in place of the tip.
        assertTrue(mail.shown(R.id.ll_text))
        assertFalse(mail.shown(R.id.tv_tip))
        val field = mail.findViewById<EditText>(R.id.et_text)
        field.setText("a@b.cn")
        mail.tap(R.id.commit)
        // commit is reported before the typed text, and the field is cleared afterwards.
        assertEquals(listOf("commit", "text:a@b.cn"), events)
        assertEquals("", field.text.toString())
        val again = message(host, 9, withText = true)
        again.findViewById<EditText>(R.id.et_text).setText("x")
        // Cancel clears the field too and delivers no text, so only "cancel" is added.
        again.tap(R.id.cancel)
        assertEquals("", again.text(R.id.et_text))
        assertEquals("cancel", events.last())
    }

    @Test
    fun privacyDialogTextsAndItsTwoAnswers() {
        val host = main()
        // Each call makes and shows a new dialog whose listener records "agree" or "disagree".
        fun privacy() = PrivacyDialog(host).apply {
            setListener(object : PrivacyDialog.PrivacyListener {
                override fun onAgree() { events += "agree" }
                override fun onCancel() { events += "disagree" }
            })
            show()
        }
        val first = privacy()
        val view = first.window!!.decorView
        assertEquals("用户协议与隐私政策", view.text(R.id.title))
        first.setTitleText("更新")
        first.setButtonTexts("暂不使用", "同意并继续")
        // An empty privacy text hides the privacy view; a later text is shown in it.
        first.setPrivacyText("")
        assertEquals("更新", view.text(R.id.title))
        assertEquals("暂不使用", view.text(R.id.disagree))
        assertFalse(view.shown(R.id.privacy))
        first.setPrivacyText("请阅读")
        assertEquals("请阅读", view.text(R.id.privacy))
        first.hideTitle()
        assertFalse(view.shown(R.id.title))
        // only the two answers close it
        first.onBackPressed()
        // Back does not dismiss it, so the dialog is still showing.
        assertTrue(first.isShowing)
        view.tap(R.id.agree)
        assertFalse(first.isShowing)
        val second = privacy()
        // The second dialog checks that disagree also closes it and reaches onCancel.
        second.window!!.decorView.tap(R.id.disagree)
        assertFalse(second.isShowing)
        assertEquals(listOf("agree", "disagree"), events)
    }

    @Test
    fun payDialogShowsThePriceAndPaysWithTheChosenWay() {
        // PayDialog needs an activity to show in; the order list screen serves as host here.
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val pay = PayDialog()
        pay.setPayListener(object : PayDialog.PayListener {
            override fun onPayConfirm(isAliPay: Boolean) { events += if (isAliPay) "alipay" else "wechat" }
            override fun onEndClick() { events += "end" }
        })
        fun show(price: Int, isAli: Boolean): View {
            // The price is read from AppConfig.refreshCode in hundredths when the dialog is shown:
            // 905 is shown as 9.05 and 1314 as 13.14.
            AppConfig.refreshCode = price
            // Between the two shows both the price and the Alipay flag change; with 1314 and true
            // the sign and the struck-through label become invisible instead of shown.
            pay.showDialog(list, isAli, 0)
            idle()
            return ShadowDialog.getLatestDialog().window!!.decorView
        }
        fun View.checked(id: Int) = findViewById<CheckBox>(id).isChecked

        var v = show(905, false)
        assertEquals("9.05 确认支付", v.text(R.id.tv_price))
        assertTrue(v.shown(R.id.iv_sign) && v.shown(R.id.tv_1314))
        assertTrue(v.findViewById<TextView>(R.id.tv_1314).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertFalse(v.shown(R.id.cl_wechart))
        // WeChat is the ticked choice when the dialog opens with the flag false.
        assertTrue(v.checked(R.id.cb_wechart) && !v.checked(R.id.cb_alipay))
        // a double tap pays once
        v.tap(R.id.cl_pay)
        v.tap(R.id.cl_pay)
        // The second tap of the pair added nothing, so payment is reported once.
        assertEquals(listOf("wechat"), events)
        // Paying alone does not close the dialog; the close icon or dismissDialog does.
        assertTrue(pay.dialogIsShow())
        v.tap(R.id.iv_pay_close)
        // Dismissal completes through the looper, so the test waits instead of checking at once.
        waitFor("the pay dialog to close") { !pay.dialogIsShow() }

        v = show(905, false)
        // Tapping the Alipay row ticks it and unticks WeChat: only one way can be chosen.
        v.tap(R.id.ll_alipay)
        assertTrue(v.checked(R.id.cb_alipay) && !v.checked(R.id.cb_wechart))
        v.tap(R.id.cl_pay)
        // The same PayDialog instance is shown again with a new price and flag.
        v = show(1314, true)
        assertEquals("13.14 确认支付", v.text(R.id.tv_price))
        assertEquals(View.INVISIBLE, v.findViewById<View>(R.id.iv_sign).visibility)
        assertEquals(View.INVISIBLE, v.findViewById<View>(R.id.tv_1314).visibility)
        // Clicking the WeChat box directly also clears the Alipay box.
        v.findViewById<CheckBox>(R.id.cb_wechart).performClick()
        assertFalse(v.checked(R.id.cb_alipay))
        v.tap(R.id.cl_pay)
        assertEquals(listOf("wechat", "alipay", "wechat"), events)
        pay.dismissDialog()
        waitFor("the pay dialog to close") { !pay.dialogIsShow() }
    }

    @Test
    fun loadingDialogShowsItsTipButNotOnAFinishingScreen() {
        val host = main()
        // Reads the tip view of the manager's current dialog.
        fun tip() = LoadingDialogManager.getDialog().findViewById<TextView>(R.id.tvTip)!!.text.toString()
        // The manager keeps one dialog across tests, so any dialog left over is dismissed first.
        LoadingDialogManager.dismissDialog()
        // An empty tip falls back to the default loading text.
        LoadingDialogManager.showLoadingWithTip(host, "")
        assertEquals("加载中...", tip())
        assertTrue(LoadingDialogManager.isDialogShowing())
        LoadingDialogManager.dismissDialog()
        assertFalse(LoadingDialogManager.isDialogShowing())
        LoadingDialogManager.showLoadingWithTip(host, "正在保存照片...")
        assertEquals("正在保存照片...", tip())
        LoadingDialogManager.dismissDialog()

        // A finishing activity gets no dialog, so isDialogShowing stays false.
        val leaving = main().apply { finish() }
        LoadingDialogManager.showLoadingWithTip(leaving, "正在生成订单")
        assertFalse(LoadingDialogManager.isDialogShowing())
        // showLoading takes no tip: it uses the default text and binds the dialog to host as its
        // owner.
        LoadingDialogManager.showLoading(host)
        assertSame(host, LoadingDialogManager.getDialog().ownerActivity)
        assertEquals("加载中...", tip())
        assertTrue(LoadingDialogManager.isDialogShowing())
        LoadingDialogManager.dismissDialog()
    }
}
