/*
 * Wraps an optional name node and a list of condition nodes into one conditions node, handing both
 * unchanged to the CfnConditionsNode constructor.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnConditionNode
import com.tordenix.intellij.service.ros.model.CfnConditionsNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode

internal object ConditionsNodeFactory : Function2<CfnScalarValueNode?, List<CfnConditionNode>, CfnConditionsNode> {

    override fun invoke(nameNode: CfnScalarValueNode?, list: List<CfnConditionNode>): CfnConditionsNode {
        return CfnConditionsNode(nameNode, list)
    }
}
