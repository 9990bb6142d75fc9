package com.tordenix.intellij.service.ros

/**
 * The top-level sections of a ROS template, by the key each has in the file.
 */
enum class ROSSection(val id: String) {
    FormatVersion("ROSTemplateFormatVersion"),
    Description("Description"),
    Metadata("Metadata"),
    Parameters("Parameters"),
    Mappings("Mappings"),
    Conditions("Conditions"),
    Resources("Resources"),
    Outputs("Outputs")
}
