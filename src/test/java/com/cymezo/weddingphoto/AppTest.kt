package com.cymezo.weddingphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import java.time.Duration
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.weddingphoto.data.InfoOrderEle
import com.cymezo.weddingphoto.net.handler.Request
import com.cymezo.weddingphoto.stub.StubServer
import com.cymezo.weddingphoto.utils.ImageUtils
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Base of the app's tests: a fresh stub server per test, the app pointed at it, and waits on the main looper. */
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer(0)
        server.start()
        // Set before any screen or request of the test is made, so the app talks to this test's
        // server.
        AppConfig.baseUrl = server.baseUrl
        // Screens of earlier tests are never destroyed: a new LocalBroadcastManager keeps their receivers out.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idleFor also advances the looper clock, so delayed posts run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            // done is checked at least once, even when the deadline has already passed; fail
            // throws and ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // The pause lets the network threads work between looper passes.
            Thread.sleep(20)
        }
    }

    /**
     * null when no toast has been shown.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
}

/** A plain test picture. */
fun testBitmap(color: Int = Color.rgb(200, 60, 60)): Bitmap =
    Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

/** Makes an e-order on [server] through the app's own ApiService: upload, task, product, serial number, order. */
fun makeOrder(server: StubServer, paid: Boolean = false, isFair: Boolean = true): InfoOrderEle = runBlocking {
    val api = Request.creatUposs()
    val json = "application/json; charset=utf-8".toMediaType()
    val up = api.getOriginalOssUrl("{}")
    // blockingFirst waits for the upload to finish before a task is made from its key.
    api.uploadFile(up.url, ImageUtils.toJpegBytes(testBitmap()).toRequestBody()).blockingFirst()
    val task = api.createWeddingPhoto("{\"key\":\"${up.key}\"}".toRequestBody(json))
    // Polls every 10 ms until the task's product reports code 200.
    while (api.getTaskProduct(task.task_id).code != 200) Thread.sleep(10)
    val sn = api.getPhotoSerialNumber("{\"key\":\"${up.key}\",\"task_id\":\"${task.task_id}\"}".toRequestBody(json))
    val order = api.createEleOrder(
        "{\"serial_number\":\"${sn.result.serial_number}\",\"is_fair\":$isFair,\"back_number\":0}".toRequestBody(json)
    )
    // Paid on the stub directly, with no payment channel involved.
    if (paid) server.markPaid(order.order_id)
    // Read back, so the caller gets the order as the server reports it.
    api.getEleOrder(order.order_id).result!!
}

/**
 * Plays WeChat's part: sends [resp] to the app's [entry] activity as WeChat does (through the SDK's own channel:
 * token, `_mmessage_*` extras and checksum), [change]s the intent, starts the activity and runs the main looper.
 */
fun wechatAnswers(entry: Class<out Activity>, resp: BaseResp, change: Intent.() -> Unit = {}): Activity {
    val app = RuntimeEnvironment.getApplication()
    MMessageActV2.send(app, MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        targetClassName = entry.name
        content = "weixin://sendresp"
        launchMode = 0
        // toBundle writes the answer in the form the entry activity's handleIntent reads back.
        bundle = Bundle().apply { resp.toBundle(this); putString("wx_token_key", "com.tencent.mm.openapi.token") }
    })
    // send only starts an activity, so the started intent is taken from the shadow app and built
    // here; change lets a test alter it first.
    val activity = Robolectric.buildActivity(entry, shadowOf(app).nextStartedActivity.apply(change)).setup().get()
    // Idle, so handleIntent and any broadcast it causes have run before the activity is returned.
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}
