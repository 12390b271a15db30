/*
 * Implements the market-launch callback so that, when no app market is found, only a debug message
 * is logged; both launch hooks do nothing.
 */
package com.cymezo.weddingphoto.ui.activity

import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.MarketLauncher

internal class MarketLaunchListener internal constructor() : MarketLauncher.MarketLaunchCallback {
    override fun onMarketNotFound() {
        AppLogger.debug("未找到应用市场")
    }

    override fun onBeforeLaunch() {
    }

    override fun onAfterLaunch() {
    }

}
