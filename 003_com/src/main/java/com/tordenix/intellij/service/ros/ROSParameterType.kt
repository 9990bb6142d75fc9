/*
 * Lists the parameter type ids a ROS template accepts and gathers them into a set.
 */
package com.tordenix.intellij.service.ros

enum class ROSParameterType(val id: String) {
    String("String"),
    Number("Number"),

    OOSParameterValue("ALIYUN::OOS::Parameter::Value"),
    OOSSecretParameter("ALIYUN::OOS::SecretParameter::Value"),

    CommaDelimitedList("CommaDelimitedList"),
    Json("Json"),
    Boolean("Boolean"),
    ;

    companion object {
        /**
         * Holds ids, not constant names, which differ for the OOS entries.
         */
        val allIds: Set<String> = ROSParameterType.values().map { it.id }.toSet()
    }
}
