/*
 * Holds the settings screen's server data: each fetch method builds an apiDSL request on
 * apiService and, on response, posts the result into its matching LiveData, which observers read.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.BaseCode
import com.cymezo.weddingphoto.data.PhoneNumberBean
import com.cymezo.weddingphoto.data.ProblemResponseBean
import com.cymezo.weddingphoto.data.VersionBean

class SettingViewModel : BaseViewModelDsl() {

    /**
     * Each holder is created lazily on first access; postValue lets a response be delivered from a
     * background thread.
     */
    val versionBean: MutableLiveData<VersionBean> by lazy { MutableLiveData<VersionBean>() }// 版本号
    val problemBean:
            MutableLiveData<ProblemResponseBean> by lazy {
        MutableLiveData<ProblemResponseBean>()
    }// 问题回应
    val phoneNumberBean:
            MutableLiveData<PhoneNumberBean> by lazy {
        MutableLiveData<PhoneNumberBean>()
    }// 联系电话
    val logout:
            MutableLiveData<BaseCode> by lazy {
        MutableLiveData<BaseCode>()
    }// 退出登录结果

    // 加载版本号信息
    fun getVersion() {
        // Each call starts a new request, and the latest response overwrites versionBean's current
        // value.
        apiDSL<VersionBean> {
            setRequest {
                apiService.checkVersion()
            }
            setOnResponse {
                versionBean.postValue(it)
            }
        }
    }

    // 获取常见问题
    fun getProblems() {
        apiDSL<ProblemResponseBean> {
            setRequest {
                // Passes a fixed category string; the result replaces any earlier value in
                // problemBean.
                apiService.getProblem("common_problem")
            }
            setOnResponse {
                problemBean.postValue(it)
            }
        }
    }

    // 获取联系电话
    fun getPhoneNumbers() {
        apiDSL<PhoneNumberBean> {
            setRequest {
                apiService.getPhoneNumber()
            }
            setOnResponse {
                phoneNumberBean.postValue(it)
            }
        }
    }
}
