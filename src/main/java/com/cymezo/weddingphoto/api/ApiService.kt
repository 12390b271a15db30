/*
 * Declares the Retrofit HTTP endpoints for wedding photo tasks, ads, uploads, payments, login,
 * electronic orders and feedback. Most calls are suspend functions that return the parsed body and
 * throw HttpException on a non-2xx status. Relative paths are resolved against the base URL of the
 * Retrofit instance, and path and query arguments are URL-encoded into the request. The two raw
 * transfer calls take an absolute @Url and hand back the raw Call or an Rx stream instead of a
 * parsed body.
 */
package com.cymezo.weddingphoto.api

import com.cymezo.idPhotoVerify.model.bean.apiV2.LoginResultBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OneClickPhoneBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.UserInfoBean
import com.cymezo.weddingphoto.data.AdverBean
import com.cymezo.weddingphoto.data.AliPayBean
import com.cymezo.weddingphoto.data.AppSwitchBean
import com.cymezo.weddingphoto.data.BaseCode
import com.cymezo.weddingphoto.data.ConfirmElectronicOrderBean
import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.data.OrderListInfoEleBean
import com.cymezo.weddingphoto.data.PhoneNumberBean
import com.cymezo.weddingphoto.data.PhotoSN
import com.cymezo.weddingphoto.data.PhotographyBean
import com.cymezo.weddingphoto.data.PlatformBean
import com.cymezo.weddingphoto.data.ProblemResponseBean
import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.data.Spec
import com.cymezo.weddingphoto.data.TaskCode
import com.cymezo.weddingphoto.data.TaskIdResponse
import com.cymezo.weddingphoto.data.UpOriginalBean
import com.cymezo.weddingphoto.data.UserIDBean
import com.cymezo.weddingphoto.data.VersionBean
import com.cymezo.weddingphoto.data.WechatPayBean

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit builds the implementation from these annotations, so a path string or a parameter name
 * must match the server route exactly.
 */
interface ApiService {
    //创建任务
    @POST("wedding_photo")
    suspend fun createWeddingPhoto(@Body requestBody: RequestBody): TaskIdResponse

    //获取照片列表
    @GET("wedding_photo/{task_id}")
    suspend fun getTaskProduct(@Path("task_id") taskId: String): ProductResponse

    //获取图片规格
    @GET("wedding_photo/spec")
    suspend fun getWeddingPhotoSpec(): Spec

    //获取广告配置
    @GET("adver")
    suspend fun getAdver(@Query("type") type: String): AdverBean

    //获取照片序列号
    @POST("wedding_photo/serial_number")
    suspend fun getPhotoSerialNumber(@Body requestBody: RequestBody): PhotoSN

    @GET
    @Streaming
    fun downloadFile(@Url filePath: String): Call<ResponseBody>

    @PUT
    fun uploadFile(@Url filePath: String, @Body file: RequestBody): Observable<Response<ResponseBody>>

    //请求上传之前到数据到图片处理网站
    @GET("original_oss_url")
    suspend fun getOriginalOssUrl(@Query("sign_headers") body: String): UpOriginalBean

    /**
     * A suspend call with no parameters, so it throws on a network failure or a non-2xx status
     * rather than returning null.
     */
    @GET("version_check")
    suspend fun checkVersion(): VersionBean

    /**
     * Posts the caller-built RequestBody unchanged, so the content type and encoding are set by
     * whoever creates it.
     */
    @POST("print_platform_picture_key")
    suspend fun getPlatformPictureKey(@Body body: RequestBody): PlatformBean

    /**
     * Reads a switch value from the link_resources/login_switch route and parses it into a
     * PhotographyBean.
     */
    @GET("link_resources/login_switch")
    suspend fun getLoginSwitch(): PhotographyBean

    @GET("app_switch")
    suspend fun getAppSwitch(): AppSwitchBean

    /**
     * The type argument fills {type_activity}, so a value containing a slash is percent-encoded
     * and stays one path segment.
     */
    @POST("promo_code/activity/{type_activity}/grant")
    suspend fun grantPromoCode(@Path("type_activity") type: String): GrantData

    /**
     * The order id fills {order_id}; the order has to exist on the server first, for example one
     * returned by createEleOrder.
     */
    @GET("alipay/{order_id}")
    suspend fun getAliPay(@Path("order_id") orderId: String): AliPayBean

    //获取微信支付接口
    @GET("wechat_pay/{order_id}")
    suspend fun getWechatPay(@Path("order_id") orderId: String): WechatPayBean

    //获取用户标识
    @GET("user_key")
    suspend fun getUserKey(): UserIDBean

    //获取手机号
    @GET("phonenumber")
    suspend fun getPhoneNumber(): PhoneNumberBean

    /**
     * Returns a TaskCode rather than a file body, so the export result is read from that code.
     */
    @GET("personal_info/excel")
    suspend fun exportPersonalInfo(): TaskCode

    //电子凭证-获取用户信息
    @GET("OAuth2/info")
    suspend fun getUserInfo(): UserInfoBean

    //电子凭证-一键登录获取手机号
    @POST("OAuth2/one_click_login/get_phone")
    suspend fun getOneClickPhone(@Body body: RequestBody): OneClickPhoneBean

    //电子凭证-阿里云一键登录
    @POST("OAuth2/one_click_login_aliyun")
    suspend fun aliyunLogin(@Body requestBody: RequestBody): LoginResultBean

    //电子凭证-一键登录提交后获取登录信息
    @POST("OAuth2/one_click_login")
    suspend fun oneClickLogin(@Body requestBody: RequestBody): LoginResultBean

    //电子凭证-注销账号
    @POST("user/cancellation")
    suspend fun cancelAccount(): BaseCode

    //电子凭证-绑定账号
    @POST("OAuth2/bind")
    suspend fun bindAccount(@Body body: RequestBody): BaseCode

    //E电子订单-创建电子凭证订单
    @POST("ele_order")
    suspend fun createEleOrder(@Body body: RequestBody): ConfirmElectronicOrderBean

    //E电子订单-获取电子凭证列表
    @GET("multi_back_ele_order")
    suspend fun listEleOrders(): OrderListInfoEleBean

    //E电子订单-获取电子凭证图片信息
    @GET("multi_back_ele_order/{order_id}")
    suspend fun getEleOrder(@Path("order_id") orderId: String): OrderInfoEleBean

    //E电子订单-删除电子订单
    @GET("delete_ele_order/{order_id}")
    suspend fun deleteEleOrder(@Path("order_id") orderId: String): BaseCode

    //E电子订单-重发下单电子凭证邮件
    @POST("email/{order_id}")
    suspend fun sendOrderEmail(@Path("order_id") orderId: String, @Body body: RequestBody): BaseCode

    //问题反馈
    @POST("feedback")
    suspend fun submitFeedback(@Body requestBody: RequestBody): BaseCode

    //获取问题列表
    @GET("problem/{problem_type}")
    suspend fun getProblem(@Path("problem_type") typeId: String): ProblemResponseBean
}
