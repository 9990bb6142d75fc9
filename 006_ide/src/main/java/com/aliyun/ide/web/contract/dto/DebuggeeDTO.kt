/*
 * Mutable record describing a debuggee, with its status, source contexts, extended source contexts
 * and labels. Collections start empty and the other fields start null.
 */
package com.aliyun.ide.web.contract.dto

import com.fasterxml.jackson.annotation.JsonProperty

class DebuggeeDTO {
    var id: String? = null
    var project: String? = null
    var uniquifier: String? = null
    var description: String? = null
    /**
     * This getter annotation, like the one on isDisabled, fixes the serialized JSON name so it
     * keeps the is prefix.
     */
    @get:JsonProperty("isInactive")
    var isInactive: Boolean? = null
    var agentVersion: String? = null
    @get:JsonProperty("isDisabled")
    var isDisabled: Boolean? = null
    var status: StatusMessageDTO? = null
    var sourceContexts: MutableList<SourceContextDTO>? = ArrayList()
    var extSourceContexts: MutableList<ExtendedSourceContextDTO>? = ArrayList()
    var labels: MutableMap<String, String>? = LinkedHashMap()
    var canaryMode: String? = null
}
