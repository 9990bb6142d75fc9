/*
 * Mutable holder for a nullable kind and name, both starting null.
 */
package com.aliyun.ide.web.contract.dto

class AliasContextDTO {
    var kind: String? = null
    var name: String? = null
}
