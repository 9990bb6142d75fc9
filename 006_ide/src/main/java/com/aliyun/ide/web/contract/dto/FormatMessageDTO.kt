/*
 * Holds a format string plus its parameter list, which starts empty.
 */
package com.aliyun.ide.web.contract.dto

class FormatMessageDTO {
    var format: String? = null
    var parameters: MutableList<String>? = ArrayList()
}
