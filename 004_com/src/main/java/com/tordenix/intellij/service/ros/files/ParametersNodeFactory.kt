/*
 * Stateless singleton that builds the root Parameters node; invoke forwards the optional name node
 * and the parameter children to the CfnParametersNode constructor, making it usable as a Function2
 * value.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnParameterNode
import com.tordenix.intellij.service.ros.model.CfnParametersNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates the root "Parameters" node.
 */
internal object ParametersNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnParameterNode>, CfnParametersNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnParameterNode>
    ): CfnParametersNode {
        return CfnParametersNode(nameNode, childrenNodes)
    }
}
