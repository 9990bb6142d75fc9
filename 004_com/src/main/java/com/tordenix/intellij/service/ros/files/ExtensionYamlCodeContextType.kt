/*
 * Makes ROS YAML live templates available in any file whose name ends with ".yaml"; the caret
 * offset is ignored.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.ROSBundle
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.psi.PsiFile

/**
 * Defines acceptable contexts for live templates for YAML files.
 */
class ExtensionYamlCodeContextType : TemplateContextType(
    "ALIBABA_CLOUD_ROS_YAML", ROSBundle.getString(
        "alibabacloud.ros.template.context.type.yaml"
    )
) {
    /**
     * Names ending in ".yml" do not match.
     */
    override fun isInContext(file: PsiFile, offset: Int): Boolean =
        file.name.endsWith(".yaml")
}
