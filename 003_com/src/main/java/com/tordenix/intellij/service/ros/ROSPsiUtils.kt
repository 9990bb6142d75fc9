/*
 * Decides whether a PSI element belongs to a ROS template and finds an element's line. isROSFile
 * accepts the extension file types outright. For plain JSON or YAML it checks the root object or
 * the first document's mapping for the FormatVersion key, using getRootExpression to find the JSON
 * root. getLineNumber maps a possibly injected element onto its host document to report a 1-based
 * line.
 */
package com.tordenix.intellij.service.ros

import com.tordenix.intellij.service.ros.files.ExtensionJsonFileType
import com.tordenix.intellij.service.ros.files.ExtensionYamlFileType
import com.intellij.json.JsonFileType
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

object ROSPsiUtils {
    fun isROSFile(element: PsiElement): Boolean {
        val file = element.containingFile
        // Anything other than JSON or YAML is rejected before its file type is read.
        if (file !is JsonFile && file !is YAMLFile) {
            return false
        }
        return when (file.viewProvider.fileType) {
            ExtensionJsonFileType, ExtensionYamlFileType -> true
            // Plain JSON counts only when its root object has a FormatVersion property.
            JsonFileType.INSTANCE -> {
                val objectExpr = getRootExpression(file)
                objectExpr?.findProperty(ROSSection.FormatVersion.id) != null
            }
            // Only the first YAML document is checked, and a top level that is not a mapping
            // yields false.
            YAMLFileType.YML -> {
                val yamlFile = file as? YAMLFile
                val topLevelMapping = yamlFile?.documents?.firstOrNull()?.topLevelValue as? YAMLMapping
                topLevelMapping?.getKeyValueByKey(ROSSection.FormatVersion.id) != null
            }
            else -> false
        }
    }

    /**
     * Returns the first JsonObject among the file's direct children, or null when the root is an
     * array or missing.
     */
    fun getRootExpression(file: PsiFile): JsonObject? {
        var cur = file.firstChild
        while (cur != null) {
            if (cur is JsonObject) {
                return cur
            }
            cur = cur.nextSibling
        }
        return null
    }

    fun getLineNumber(psiElement: PsiElement): Int {
        // A result of -1 means the element is invalid or has no document or range.
        if (!psiElement.isValid) {
            return -1
        }
        val injectedLanguageManager = InjectedLanguageManager.getInstance(psiElement.project)
        val element = injectedLanguageManager.getTopLevelFile(psiElement)
        val psiDocumentManager = PsiDocumentManager.getInstance(psiElement.project)
        val document = psiDocumentManager.getDocument(element) ?: return -1
        val textRange = psiElement.textRange ?: return -1
        // map the range into the host file so the line refers to the top-level document
        val injectedRange = injectedLanguageManager.injectedToHost(psiElement, textRange)
        // Document lines count from 0, so an offset on the first line yields 1.
        return document.getLineNumber(injectedRange.startOffset) + 1

    }
}
