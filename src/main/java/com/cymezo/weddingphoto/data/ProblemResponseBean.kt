/*
 * Reply listing ProblemBean entries; result is null when none arrive.
 */
package com.cymezo.weddingphoto.data

data class ProblemResponseBean(var code: Int = 0, var error: String? = null, var result: List<ProblemBean>? = null)
