/*
 * Pairs an optional name node with its output nodes in a CfnOutputsNode, usable wherever a
 * two-argument function of this shape is expected.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnOutputNode
import com.tordenix.intellij.service.ros.model.CfnOutputsNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode

internal object OutputsNodeFactory : Function2<CfnScalarValueNode?, List<CfnOutputNode>, CfnOutputsNode> {

    override fun invoke(nameNode: CfnScalarValueNode?, list: List<CfnOutputNode>): CfnOutputsNode {
        return CfnOutputsNode(nameNode, list)
    }
}
