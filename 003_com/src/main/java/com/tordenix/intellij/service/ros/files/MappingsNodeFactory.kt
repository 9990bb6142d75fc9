/*
 * Builds the mappings node, the outermost mapping tier, from an optional name node and its
 * first-level mapping children, passing both unchanged to the constructor.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnFirstLevelMappingNode
import com.tordenix.intellij.service.ros.model.CfnMappingsNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode

internal object MappingsNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnFirstLevelMappingNode>, CfnMappingsNode> {

    override fun invoke(nameNode: CfnScalarValueNode?, list: List<CfnFirstLevelMappingNode>): CfnMappingsNode {
        return CfnMappingsNode(nameNode, list)
    }
}
