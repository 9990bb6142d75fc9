/*
 * Mutable holder for one agent record. Every field is nullable, so a record with only some values
 * filled in can still be built.
 */
package com.aliyun.ide.dal.do_

class AgentDO(
        var pk: Int?,
        var createTime: String?,
        var modifyTime: String?,
        var creator: String?,
        var deleted: Int?,
        var status: String?,
        var lastMotionTime: String?,
        var agentId: String?,
        var agentName: String?,
        var agentVersion: String?,
        var project: String?,
        var uniquifier: String?,
        var debugeeId: String?,
        var debugeeContent: String?
)
