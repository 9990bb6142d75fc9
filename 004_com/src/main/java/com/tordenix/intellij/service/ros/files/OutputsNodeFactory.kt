/*
 * Stateless singleton that builds the root Outputs node; invoke forwards the optional name node
 * and output children to the CfnOutputsNode constructor, so it can be passed as a Function2.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnOutputNode
import com.tordenix.intellij.service.ros.model.CfnOutputsNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates the root "Outputs" node.
 */
internal object OutputsNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnOutputNode>, CfnOutputsNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnOutputNode>
    ): CfnOutputsNode {
        return CfnOutputsNode(nameNode, childrenNodes)
    }
}
