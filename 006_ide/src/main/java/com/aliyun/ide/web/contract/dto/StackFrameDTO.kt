/*
 * One stack frame: function name, location, arguments and locals. Only arguments is declared
 * non-null, while locals may be set to null.
 */
package com.aliyun.ide.web.contract.dto

class StackFrameDTO {
    var function: String? = null
    var location: SourceLocationDTO? = null
    var arguments: MutableList<VariableDTO> = ArrayList()
    var locals: MutableList<VariableDTO>? = ArrayList()
}
