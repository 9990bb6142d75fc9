/*
 * Mutable holder for one breakpoint_hit row. BreakpointHitDao.convert2DO builds it, and insert
 * fills in its pk.
 */
package com.aliyun.ide.dal.do_

class BreakpointHitDO(
        var pk: Int?,
        var createTime: String?,
        var modifyTime: String?,
        var deleted: Int,
        var hitTime: String?,
        var breakpointId: String?,
        var debuggeeId: String?,
        var hitToken: String?,
        var fullContent: String?
)
