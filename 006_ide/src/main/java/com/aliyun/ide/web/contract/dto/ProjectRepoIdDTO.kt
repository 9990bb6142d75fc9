/*
 * Names a repository by a project id plus a repository name, both nullable.
 */
package com.aliyun.ide.web.contract.dto

class ProjectRepoIdDTO {
    var projectId: String? = null
    var repoName: String? = null
}
