/*
 * Identifies a named workspace within the repository given by repoId.
 */
package com.aliyun.ide.web.contract.dto

class CloudWorkspaceIdDTO {
    var repoId: RepoIdDTO? = null
    var name: String? = null
}
