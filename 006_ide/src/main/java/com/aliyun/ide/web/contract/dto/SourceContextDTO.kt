/*
 * Groups four optional source-context kinds: cloud repo, cloud workspace, Gerrit and Git. All four
 * start null.
 */
package com.aliyun.ide.web.contract.dto

class SourceContextDTO {
    var cloudRepo: CloudRepoSourceContextDTO? = null
    var cloudWorkspace: CloudWorkspaceSourceContextDTO? = null
    var gerrit: GerritSourceContextDTO? = null
    var git: GitSourceContextDTO? = null
}
