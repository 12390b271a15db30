/*
 * Holds the upload key; MainViewModel.saveKey writes it into the Koin-provided instance.
 */
package com.cymezo.weddingphoto.data

data class TaskIdRequest(var key: String = "")
