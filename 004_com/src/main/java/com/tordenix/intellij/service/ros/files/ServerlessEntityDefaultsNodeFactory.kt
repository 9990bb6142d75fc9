/*
 * Stateless singleton that builds a serverless entity defaults node, the child type of Globals,
 * from an optional name node and name-value children; invoke forwards both to the constructor, so
 * it works as a Function2 value.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnNameValueNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import com.tordenix.intellij.service.ros.model.CfnServerlessEntityDefaultsNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates a serverless entity defaults node.
 */
internal object ServerlessEntityDefaultsNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnNameValueNode>, CfnServerlessEntityDefaultsNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnNameValueNode>
    ): CfnServerlessEntityDefaultsNode {
        return CfnServerlessEntityDefaultsNode(nameNode, childrenNodes)
    }
}
