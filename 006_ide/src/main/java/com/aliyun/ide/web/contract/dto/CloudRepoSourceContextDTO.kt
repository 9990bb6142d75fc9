/*
 * Source context tied to a repository id, with a revision id, alias name and alias context.
 */
package com.aliyun.ide.web.contract.dto

class CloudRepoSourceContextDTO {
    var repoId: RepoIdDTO? = null
    var revisionId: String? = null
    var aliasName: String? = null
    var aliasContext: AliasContextDTO? = null
}
