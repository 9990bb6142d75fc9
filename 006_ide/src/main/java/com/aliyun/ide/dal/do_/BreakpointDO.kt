/*
 * Mutable holder for one breakpoint record. Every field is nullable except deleted, which must
 * always be given when the object is constructed.
 */
package com.aliyun.ide.dal.do_

class BreakpointDO(
        var pk: Int?,
        var createTime: String?,
        var modifyTime: String?,
        var creator: String?,
        var deleted: Int,
        var status: String?,
        var action: String?,
        var actionType: String?,
        var path: String?,
        var line: Int?,
        var breakpointId: String?,
        var debuggeeId: String?,
        var clientVersion: String?,
        var flagContent: String?,
        var fullContent: String?
)
