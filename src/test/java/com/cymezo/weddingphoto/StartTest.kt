/*
 * Starts the app from its launcher intent against the fake server, then checks that the app switch
 * loads into AppConfig and that the orders button opens the order list.
 */
package com.cymezo.weddingphoto

import android.content.Intent
import android.widget.Button
import com.cymezo.weddingphoto.ui.activity.MainActivity
import com.cymezo.weddingphoto.ui.activity.OrderListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun launcherLoadsTheAppSwitchAndOpensTheOrders() {
        // The price set here is expected to arrive as AppConfig.refreshCode, which is how the test
        // tells that the switch has loaded.
        server.price = 1314
        server.havePay = true
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The switch loads asynchronously after setup, so the test polls rather than reading
        // AppConfig at once.
        waitFor("the app switch") { AppConfig.refreshCode == 1314 }
        assertTrue(AppConfig.shareEnabled)

        // The order list opens right on the click, so no wait is needed.
        activity.findViewById<Button>(R.id.btn_my_orders).performClick()
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(OrderListActivity::class.java.name, next.component!!.className)
    }
}
