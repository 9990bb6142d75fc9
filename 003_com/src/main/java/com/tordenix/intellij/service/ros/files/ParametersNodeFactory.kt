/*
 * Builds a parameters node by handing an optional name node and the list of parameter nodes, in
 * the given order, to the CfnParametersNode constructor.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnParameterNode
import com.tordenix.intellij.service.ros.model.CfnParametersNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode

internal object ParametersNodeFactory : Function2<CfnScalarValueNode?, List<CfnParameterNode>, CfnParametersNode> {

    override fun invoke(
        nameNode: CfnScalarValueNode?, list: List<CfnParameterNode>
    ): CfnParametersNode {
        return CfnParametersNode(nameNode, list)
    }
}
