/*
 * Source context made of a host URI, project, revision id, alias name and alias context, all
 * nullable.
 */
package com.aliyun.ide.web.contract.dto

class GerritSourceContextDTO {
    var hostUri: String? = null
    var gerritProject: String? = null
    var revisionId: String? = null
    var aliasName: String? = null
    var aliasContext: AliasContextDTO? = null
}
