/*
 * Defines a live-template context based on the platform JSON context type. It is active at any
 * offset in files whose name ends in .json.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.ROSBundle
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.json.liveTemplates.JsonContextType
import com.intellij.psi.PsiFile

class ExtensionJsonCodeContextType : TemplateContextType(
    "ALIBABA_CLOUD_ROS_JSON",
    ROSBundle.getString("alibabacloud.ros.template.context.type.json"),
    JsonContextType::class.java,
) {
    override fun isInContext(file: PsiFile, offset: Int): Boolean {
        return file.name.endsWith(".json")
    }
}
