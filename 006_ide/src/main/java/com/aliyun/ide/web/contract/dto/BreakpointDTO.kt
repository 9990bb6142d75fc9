/*
 * Mutable breakpoint record that nests a source location, a status message and a list of hits. Its
 * lists and label map start empty rather than null, and every other field starts null.
 */
package com.aliyun.ide.web.contract.dto

import com.fasterxml.jackson.annotation.JsonProperty

class BreakpointDTO {
    var id: String? = null
    var action: String? = null
    var actionType: String? = null
    var location: SourceLocationDTO? = null
    var condition: String? = null
    var expressions: MutableList<String>? = ArrayList()
    var logLevel: String? = null
    var logMessageFormat: String? = null
    /**
     * The annotation is on the getter only, so it fixes the serialized JSON name as isFinalState
     * rather than a name Jackson would derive from the getter.
     */
    @get:JsonProperty("isFinalState")
    var isFinalState: Boolean? = null
    var createTime: String? = null
    var finalTime: String? = null
    var userEmail: String? = null
    var status: StatusMessageDTO? = null
    var canaryExpireTime: String? = null
    var state: String? = null
    var hits: MutableList<BreakpointHitDTO>? = ArrayList()
    var labels: MutableMap<String, String>? = LinkedHashMap()
}
