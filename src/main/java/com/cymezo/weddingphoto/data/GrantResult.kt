package com.cymezo.weddingphoto.data

/** coupon_note holds "#"-separated "username:..." and "path:..." fields. */
data class GrantResult(var code: String = "", var additional_parameters: AdditionalParameters = AdditionalParameters()) {
    /**
     * Nested, so refer to it as GrantResult.AdditionalParameters from outside.
     */
    data class AdditionalParameters(var coupon_note: String = "")
}
