/*
 * Mutable record of one variable, all fields nullable, whose members list nests further variables
 * as a tree.
 */
package com.aliyun.ide.web.contract.dto

class VariableDTO {
    var name: String? = null
    var value: String? = null
    var type: String? = null
    var members: MutableList<VariableDTO?>? = ArrayList()
    var varTableIndex: Int? = null
    var status: StatusMessageDTO? = null
}
