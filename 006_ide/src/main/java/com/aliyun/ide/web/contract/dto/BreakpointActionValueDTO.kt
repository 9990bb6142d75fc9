/*
 * Mutable holder for a nullable value string and its type string.
 */
package com.aliyun.ide.web.contract.dto

class BreakpointActionValueDTO {
    var value: String? = null
    var type: String? = null
}
