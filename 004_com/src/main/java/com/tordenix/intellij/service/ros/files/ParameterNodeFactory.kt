/*
 * Stateless singleton that builds one parameter node from an optional name node and its name-value
 * children; invoke forwards both to the CfnParameterNode constructor, so it works as a Function2
 * value.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnNameValueNode
import com.tordenix.intellij.service.ros.model.CfnParameterNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates a "Parameter" node.
 */
internal object ParameterNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnNameValueNode>, CfnParameterNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnNameValueNode>
    ): CfnParameterNode {
        return CfnParameterNode(nameNode, childrenNodes)
    }
}
