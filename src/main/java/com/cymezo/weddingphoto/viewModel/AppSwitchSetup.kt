/*
 * Configures a ViewModelDsl request that fetches the app switch settings through MainViewModel's
 * apiService. On a 200 code it copies the response fields into AppConfig and AppPreferences, then
 * reports the outcome on appSwitchLiveData.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.AppConfig
import com.cymezo.weddingphoto.data.AppSwitchBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import com.cymezo.weddingphoto.utils.AppPreferences

internal class AppSwitchSetup(private val viewModel: MainViewModel) : (ViewModelDsl<AppSwitchBean>) -> Unit {
    override fun invoke(dsl: ViewModelDsl<AppSwitchBean>) = setupAppSwitchRequest(dsl)

    private fun setupAppSwitchRequest(dsl: ViewModelDsl<AppSwitchBean>) {
        dsl.setRequest {
            viewModel.apiService.getAppSwitch()
        }
        dsl.setOnResponse {
            // Only code 200 updates the stored settings; any other code leaves AppConfig and the
            // saved agreement versions unchanged.
            if (it.code == 200) {
                AppConfig.currentStatus = it.print_platform_id
                AppConfig.refreshCode = it.wedding_ele_price
                AppConfig.shareEnabled = it.have_pay
                AppConfig.workingHours = it.work_time_message
                AppPreferences().setPrivacyAgreementsVersion(it.privacy_agreements_version)
                AppPreferences().setUserAgreementsVersion(it.user_agreements_version)
                // The settings are written before this true is posted.
                viewModel.appSwitchLiveData.postValue(true)
            } else {
                viewModel.appSwitchLiveData.postValue(false)
            }
        }
    }
}
