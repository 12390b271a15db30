/*
 * Wraps one serial number string, empty by default.
 */
package com.cymezo.weddingphoto.data

data class SerialNumberBean(var serial_number: String = "")
