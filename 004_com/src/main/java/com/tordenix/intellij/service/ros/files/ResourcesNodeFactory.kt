/*
 * Stateless singleton that builds the root Resources node; invoke forwards the optional name node
 * and resource children to the CfnResourcesNode constructor, so it can be passed as a Function2.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnResourceNode
import com.tordenix.intellij.service.ros.model.CfnResourcesNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates the root "Resources" node.
 */
internal object ResourcesNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnResourceNode>, CfnResourcesNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnResourceNode>
    ): CfnResourcesNode {
        return CfnResourcesNode(nameNode, childrenNodes)
    }
}
