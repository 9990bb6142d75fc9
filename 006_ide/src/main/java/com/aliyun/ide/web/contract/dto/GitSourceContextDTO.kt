/*
 * Source context naming a repository URL and a revision id, both nullable.
 */
package com.aliyun.ide.web.contract.dto

class GitSourceContextDTO {
    var url: String? = null
    var revisionId: String? = null
}
