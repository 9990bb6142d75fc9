/*
 * Repository id holding a nested project repository id and a separate uid string.
 */
package com.aliyun.ide.web.contract.dto

class RepoIdDTO {
    var projectRepoId: ProjectRepoIdDTO? = null
    var uid: String? = null
}
