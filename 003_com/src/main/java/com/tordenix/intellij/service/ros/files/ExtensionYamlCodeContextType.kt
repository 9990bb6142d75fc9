/*
 * Defines a live-template context that is active at any offset in files named with .yaml; names
 * ending in .yml do not match.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.ROSBundle
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.psi.PsiFile

class ExtensionYamlCodeContextType : TemplateContextType(
    "ALIBABA_CLOUD_ROS_YAML",
    ROSBundle.getString("alibabacloud.ros.template.context.type.yaml")
) {
    override fun isInContext(file: PsiFile, offset: Int): Boolean {
        return file.name.endsWith(".yaml")
    }
}
