/*
 * Drives the app by hand rather than as a check. It starts a stub server on the no-argument
 * constructor's port, optionally makes orders through the app's API, and starts a chosen activity.
 * It can then click one view and show the screen that view opens. Each screen is run on the main
 * looper for three seconds, and then its visible texts, latest toast and finishing state are
 * printed and a PNG of its window is written.
 */
package com.cymezo.weddingphoto

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.cymezo.weddingphoto.stub.StubServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The run command (README): starts the stub server and the app from the manifest's launcher (or -Drun.activity),
 * prints the texts on the screen and writes a screenshot to target/run/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun : AppTest() {
    @Test
    fun run() {
        // The base class already started a server with port 0; it is replaced here and the app is
        // pointed at the new one.
        server.stop()
        server = StubServer()
        server.start()
        AppConfig.baseUrl = server.baseUrl
        // run.orders gives how many orders to make, each unpaid and fair by makeOrder's defaults;
        // a value that is not a number makes toInt throw.
        repeat(System.getProperty("run.orders")?.toInt() ?: 0) { makeOrder(server) }
        val context = RuntimeEnvironment.getApplication()
        // run.activity is a class name relative to com.cymezo.weddingphoto, for example
        // ui.activity.OrderListActivity; without it the manifest's launcher intent is used.
        val intent = System.getProperty("run.activity")?.let {
            Intent().setComponent(ComponentName(context, "com.cymezo.weddingphoto.$it"))
        } ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // run.extras is a comma list of key=value string extras; items with no '=' are dropped,
        // and only the first '=' splits, so "from=list,a=b=c" gives from → list and a → b=c.
        System.getProperty("run.extras")?.split(',')?.filter { '=' in it }?.forEach {
            intent.putExtra(it.substringBefore('='), it.substringAfter('='))
        }
        var activity = show(Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get())
        // run.click is a view id's resource name, looked up at run time, such as tv_save; after
        // the click the looper runs so the start request is recorded.
        System.getProperty("run.click")?.let { name ->
            activity.findViewById<View>(activity.resources.getIdentifier(name, "id", activity.packageName)).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Only the first activity the click started is shown; an intent without a component is
            // printed instead of built.
            val next = shadowOf(activity).nextStartedActivity ?: return@let println("== no activity opened")
            if (next.component == null) return@let println("== opened $next")
            activity = show(Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get())
        }
    }

    private fun show(activity: Activity): Activity {
        val end = System.currentTimeMillis() + 3_000
        // A fixed three-second wait rather than a condition: the looper clock is advanced in 50 ms
        // steps with real sleeps between them, so answers from network threads can land.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
        toast()?.let { println("   (toast) $it") }
        if (activity.isFinishing) println("   (the activity finished)")
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing when the window was never laid out and
        // has zero size.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Named after the activity's simple name, so a second screen of the same class overwrites
        // the first picture.
        val file = File("target/run/${activity.javaClass.simpleName}.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot ${file.absolutePath}")
        return activity
    }

    /**
     * Walks the tree depth first; a view that is not visible hides its whole subtree, and blank
     * texts are skipped. An EditText is a TextView, so its content is listed too.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
