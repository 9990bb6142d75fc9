/*
 * Source context pointing at a workspace id and a snapshot id.
 */
package com.aliyun.ide.web.contract.dto

class CloudWorkspaceSourceContextDTO {
    var workspaceId: CloudWorkspaceIdDTO? = null
    var snapshotId: String? = null
}
