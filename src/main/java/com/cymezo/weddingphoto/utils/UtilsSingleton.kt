/*
 * Declares UtilsSingleton as a Kotlin object with no members.
 */
package com.cymezo.weddingphoto.utils

object UtilsSingleton
