/*
 * Stateless singleton that builds a second-level mapping node from an optional name node and its
 * mapping values; invoke forwards both to the CfnSecondLevelMappingNode constructor, so it serves
 * as a Function2 value.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnMappingValue
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import com.tordenix.intellij.service.ros.model.CfnSecondLevelMappingNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates a second-level mapping node.
 */
internal object SecondLevelMappingNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnMappingValue>, CfnSecondLevelMappingNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnMappingValue>
    ): CfnSecondLevelMappingNode {
        return CfnSecondLevelMappingNode(nameNode, childrenNodes)
    }
}
