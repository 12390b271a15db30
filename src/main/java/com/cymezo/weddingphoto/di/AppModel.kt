/*
 * Declares Koin modules: view models are registered with viewModel so each owning screen gets its
 * own lifecycle-bound instance, while data holders use single so all injection points share one
 * object.
 */
package com.cymezo.weddingphoto.di

import com.cymezo.weddingphoto.data.BgBitmap
import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.data.PhotographyBean
import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.data.TaskIdRequest
import com.cymezo.weddingphoto.viewModel.MainViewModel
import com.cymezo.weddingphoto.viewModel.OrderViewModel
import com.cymezo.weddingphoto.viewModel.PreviewViewModel
import com.cymezo.weddingphoto.viewModel.SettingViewModel
import com.cymezo.weddingphoto.viewModel.WebViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val mainViewModel = module {
    // Through the ViewModel store, the same owner gets this instance back after a configuration
    // change.
    viewModel { MainViewModel() }
}

val webViewModel = module {
    viewModel { WebViewModel() }
}

val taskIdRequestModel = module {
    // With single, one TaskIdRequest is created on first request and reused, so any state it holds
    // is shared.
    single { TaskIdRequest() }
}

val productResponseModel = module {
    single { ProductResponse() }
}

val orderInfoEleBean = module {
    single { OrderInfoEleBean() }
}

val previewViewModel = module {
    viewModel { PreviewViewModel() }
}

val orderViewModel = module {
    viewModel { OrderViewModel() }
}

val settingViewModel = module {
    viewModel { SettingViewModel() }
}

val bgBitmap = module {
    single { BgBitmap() }
}

val activityURL = module {
    single { PhotographyBean() }
}

val grant =module{
    single { GrantData() }
}
/**
 * All eleven modules above appear once here, so loading appModule registers them together.
 */
val appModule =listOf(
    webViewModel,
    mainViewModel,
    taskIdRequestModel,
    productResponseModel,
    previewViewModel,
    orderInfoEleBean,
    orderViewModel,
    settingViewModel,
    bgBitmap,
    activityURL,
    grant
)
