/*
 * Builds a second-level mapping node, the innermost mapping tier, from an optional name node and
 * its mapping values by passing both unchanged to the CfnSecondLevelMappingNode constructor.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.model.CfnMappingValue
import com.tordenix.intellij.service.ros.model.CfnScalarValueNode
import com.tordenix.intellij.service.ros.model.CfnSecondLevelMappingNode

internal object SecondLevelMappingNodeFactory :
    Function2<CfnScalarValueNode?, List<CfnMappingValue>, CfnSecondLevelMappingNode> {

    override fun invoke(nameNode: CfnScalarValueNode?, list: List<CfnMappingValue>): CfnSecondLevelMappingNode {
        return CfnSecondLevelMappingNode(nameNode, list)
    }
}
