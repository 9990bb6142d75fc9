/*
 * File path with boxed line and column numbers, so an absent line or column differs from zero.
 */
package com.aliyun.ide.web.contract.dto

class SourceLocationDTO {
    var path: String? = null
    var line: Int? = null
    var column: Int? = null
}
