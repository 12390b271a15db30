/*
 * One problem entry with a title and content, both empty by default.
 */
package com.cymezo.weddingphoto.data

data class ProblemBean(var title: String = "", var content: String = "")
