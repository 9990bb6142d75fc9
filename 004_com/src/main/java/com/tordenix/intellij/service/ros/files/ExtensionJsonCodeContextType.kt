/*
 * Makes ROS JSON live templates available in any file whose name ends with ".json", under the
 * platform's JSON context; the caret offset is ignored.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.ROSBundle
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.json.liveTemplates.JsonContextType
import com.intellij.psi.PsiFile

class ExtensionJsonCodeContextType : TemplateContextType(
    "ALIBABA_CLOUD_ROS_JSON",
    ROSBundle.getString("alibabacloud.ros.template.context.type.json"),
    JsonContextType::class.java
) {
    override fun isInContext(file: PsiFile, offset: Int): Boolean {
        return file.name.endsWith(".json")
    }
}
