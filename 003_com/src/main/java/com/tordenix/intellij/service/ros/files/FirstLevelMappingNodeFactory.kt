/*
 * Builds a first-level mapping node from an optional name node and its second-level mapping
 * children, the middle of three mapping tiers, by passing both to the CfnFirstLevelMappingNode
 * constructor.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnFirstLevelMappingNode
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import com.tordenix.intellij.service.ros.model.CfnSecondLevelMappingNode

internal object FirstLevelMappingNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnSecondLevelMappingNode>, CfnFirstLevelMappingNode> {

    override fun invoke(nameNode: CfnScalarValueNode?, list: List<CfnSecondLevelMappingNode>): CfnFirstLevelMappingNode {
        return CfnFirstLevelMappingNode(nameNode, list)
    }
}
