/*
 * Stateless singleton that builds a first-level mapping node from an optional name node and its
 * second-level mapping children; as a Function2 it can be handed to code expecting a two-argument
 * builder.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnFirstLevelMappingNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import com.tordenix.intellij.service.ros.model.CfnSecondLevelMappingNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates a first-level mapping node.
 */
internal object FirstLevelMappingNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnSecondLevelMappingNode>, CfnFirstLevelMappingNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnSecondLevelMappingNode>
    ): CfnFirstLevelMappingNode {
        return CfnFirstLevelMappingNode(nameNode, childrenNodes)
    }
}
