/*
 * Stateless singleton that builds the root Globals node; invoke passes the optional name node and
 * the serverless entity defaults children directly to the CfnGlobalsNode constructor, so it works
 * as a Function2 value.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnGlobalsNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import com.tordenix.intellij.service.ros.model.CfnServerlessEntityDefaultsNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates the root "Globals" node.
 */
internal object GlobalsNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnServerlessEntityDefaultsNode>, CfnGlobalsNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnServerlessEntityDefaultsNode>
    ): CfnGlobalsNode {
        return CfnGlobalsNode(nameNode, childrenNodes)
    }
}
