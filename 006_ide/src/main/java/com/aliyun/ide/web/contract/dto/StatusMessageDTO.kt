/*
 * Status with an error flag, what it refers to, and a formatted description; getter annotation
 * keeps isError's JSON name.
 */
package com.aliyun.ide.web.contract.dto

import com.fasterxml.jackson.annotation.JsonProperty

class StatusMessageDTO {
    @get:JsonProperty("isError")
    var isError: Boolean? = null
    var refersTo: String? = null
    var description: FormatMessageDTO? = null
}
