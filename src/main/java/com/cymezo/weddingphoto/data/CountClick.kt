/*
 * Names the click and page events counted for analytics. Each constant carries the id string sent
 * with its event. Renaming a constant changes nothing that is sent, but changing its key string
 * changes which event is recorded.
 */
package com.cymezo.weddingphoto.data

/** Umeng event ids: key is the id sent with MobclickAgent.onEvent. */
enum class CountClick(val key: String) {
    /**
     * Keys share a page prefix in lower snake case: ele_order_page for the electronic order page,
     * order_detail_page, preview_save and save_dialog, then the action.
     */
    BeautySwitchOff("beauty_switch_off"),
    BeautySwitchOn("beauty_switch_on"),
    EleOrderPage("ele_order_page"),
    EleOrderPageCancle("ele_order_page_cancle"),
    EleOrderPageDel("ele_order_page_del"),
    EleOrderPagePay("ele_order_page_pay"),
    EleOrderPagePrint("ele_order_page_print"),
    EleOrderPageSave("ele_order_page_save"),
    EleOrderPageTakePhoto("ele_order_page_take_photo"),
    OrderDetailPage("order_detail_page"),
    OrderDetailPageCancle("order_detail_page_cancle"),
    OrderDetailPagePay("order_detail_page_pay"),
    OrderDetailPagePrint("order_detail_page_print"),
    OrderDetailPageSave("order_detail_page_save"),
    PayDialogShow("pay_dialog_show"),
    PreviewSave("preview_save"),
    PreviewSaveDown("preview_save_down"),
    PreviewSavePay("preview_save_pay"),
    PreviewSavePrint("preview_save_print"),
    SaveDialogCode("save_dialog_code"),
    SaveDialogLocal("save_dialog_local"),
    SaveDialogMail("save_dialog_mail")
}
