/*
 * Combines an optional name node and its resource nodes into a CfnResourcesNode, usable as a plain
 * two-argument function value.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnResourceNode
import com.tordenix.intellij.service.ros.model.CfnResourcesNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode

internal object ResourcesNodeFactory : Function2<CfnScalarValueNode?, List<CfnResourceNode>, CfnResourcesNode> {

    override fun invoke(nameNode: CfnScalarValueNode?, list: List<CfnResourceNode>): CfnResourcesNode {
        return CfnResourcesNode(nameNode, list)
    }
}
