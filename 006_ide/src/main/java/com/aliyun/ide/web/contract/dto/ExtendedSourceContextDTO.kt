/*
 * Wraps one source context with labels; unlike the other label maps, this one starts null, not
 * empty.
 */
package com.aliyun.ide.web.contract.dto

class ExtendedSourceContextDTO {
    var context: SourceContextDTO? = null
    var labels: MutableMap<String, String>? = null
}
