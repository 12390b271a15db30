package com.cymezo.weddingphoto.data

import android.graphics.Bitmap

/** The preview background, shared through Koin; null until loaded. */
class BgBitmap(var bg: Bitmap? = null)
