/*
 * Data classes for the parsed tree of a ROS template, one per section and one per entry, all
 * holding text as CfnScalarValueNode. Names are nullable, and as data classes, nodes with equal
 * content compare equal.
 */
package com.tordenix.intellij.service.ros.model

/**
 * The parsed shape of a ROS template: each section node holds the name node of its key, when the
 * key is there, and its entries.
 */
data class CfnScalarValueNode(val value: String)

/**
 * Parameter properties are keyed by plain strings, while their values stay nodes.
 */
data class CfnParameterNode(val name: CfnScalarValueNode?, val properties: Map<String, CfnScalarValueNode>)

data class CfnParametersNode(val name: CfnScalarValueNode?, val parameters: List<CfnParameterNode>)

data class CfnMappingValue(val key: CfnScalarValueNode?, val value: CfnScalarValueNode?)

data class CfnSecondLevelMappingNode(val name: CfnScalarValueNode?, val values: List<CfnMappingValue>)

/**
 * Mappings nest three levels: a map name, then its keys, then the key/value pairs under each key.
 */
data class CfnFirstLevelMappingNode(val name: CfnScalarValueNode?, val mappings: List<CfnSecondLevelMappingNode>)

data class CfnMappingsNode(val name: CfnScalarValueNode?, val mappings: List<CfnFirstLevelMappingNode>)

data class CfnConditionNode(val name: CfnScalarValueNode?, val value: CfnScalarValueNode?)

data class CfnConditionsNode(val name: CfnScalarValueNode?, val conditions: List<CfnConditionNode>)

data class CfnResourceNode(val name: CfnScalarValueNode?, val type: CfnScalarValueNode?)

data class CfnResourcesNode(val name: CfnScalarValueNode?, val resources: List<CfnResourceNode>)

data class CfnOutputNode(val name: CfnScalarValueNode?, val value: CfnScalarValueNode?)

data class CfnOutputsNode(val name: CfnScalarValueNode?, val outputs: List<CfnOutputNode>)
