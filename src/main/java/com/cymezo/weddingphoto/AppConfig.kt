package com.cymezo.weddingphoto

/**
 * Process-wide settings; the app-switch reply fills most of them in.
 */
object AppConfig {
    // Permission denial counters (storage read, camera, storage write), loaded by PermissionHelper.
    var counterS = 0
    var counterT = 0
    var counterU = 0

    // Price of an electronic photo in cents.
    var refreshCode = 0
    /**
     * These vars live as long as the process; after a restart each starts again from its default.
     */
    var shareEnabled = false
    var userToken = ""
    var workingHours = ""

    // Id of the current print platform.
    var currentStatus = 0

    // The app's server; every Retrofit call resolves against it.
    var baseUrl = "http://127.0.0.1:18080/"
}
