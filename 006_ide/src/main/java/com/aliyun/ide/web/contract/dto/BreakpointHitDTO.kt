/*
 * One recorded breakpoint hit: its time, log text, stack frames, evaluated expressions, variable
 * table and labels. The lists and the map start empty.
 */
package com.aliyun.ide.web.contract.dto

class BreakpointHitDTO {
    var hitTime: String? = null
    var log: String? = null
    var stackFrames: MutableList<StackFrameDTO>? = ArrayList()
    var evaluatedExpressions: MutableList<VariableDTO>? = ArrayList()
    var variableTable: MutableList<VariableDTO>? = ArrayList()
    var labels: MutableMap<String, String>? = LinkedHashMap()
}
