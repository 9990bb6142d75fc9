/*
 * Stateless singleton that builds the root Mappings node; invoke forwards the optional name node
 * and first-level mapping children directly to the CfnMappingsNode constructor, letting it serve
 * as a Function2 value.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnFirstLevelMappingNode
import com.tordenix.intellij.service.ros.model.CfnMappingsNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import kotlin.jvm.functions.Function2

/**
 * Instantiates the root "Mappings" node.
 */
internal object MappingsNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnFirstLevelMappingNode>, CfnMappingsNode> {
    override fun invoke(
        nameNode: CfnScalarValueNode?,
        childrenNodes: List<CfnFirstLevelMappingNode>
    ): CfnMappingsNode {
        return CfnMappingsNode(nameNode, childrenNodes)
    }
}
