/*
 * Stateless singleton that builds the root Conditions node; as a Function2 it can be passed
 * wherever a two-argument node builder is expected, and invoke hands the optional name node and
 * condition children straight to the constructor.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnConditionNode
import com.tordenix.intellij.service.ros.model.CfnConditionsNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates the root "Conditions" node.
 */
internal object ConditionsNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnConditionNode>, CfnConditionsNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnConditionNode>
    ): CfnConditionsNode {
        return CfnConditionsNode(nameNode, childrenNodes)
    }
}
