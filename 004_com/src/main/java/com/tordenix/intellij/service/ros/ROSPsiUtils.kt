/*
 * Decides whether a JSON or YAML PSI element belongs to a ROS template and reports an element's
 * one-based line number. isROSFile uses getRootExpression to reach a plain JSON file's top-level
 * object, while getLineNumber maps injected fragments back to their host file.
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
        val psiFile = element.containingFile
        // Any other PSI file type returns false before its file type is looked at.
        if (psiFile !is JsonFile && psiFile !is YAMLFile) {
            return false
        }
        val fileType = psiFile.viewProvider.fileType
        // Plain JSON/YAML files count as ROS templates only when they declare a format version at top level
        return when (fileType) {
            ExtensionJsonFileType, ExtensionYamlFileType -> true
            JsonFileType.INSTANCE -> getRootExpression(psiFile)?.findProperty(ROSSection.FormatVersion.id) != null
            // Only the first YAML document is checked, and its top-level value must be a mapping.
            YAMLFileType.YML -> (psiFile as? YAMLFile)?.documents?.firstOrNull()?.topLevelValue
                ?.let { it as? YAMLMapping }?.getKeyValueByKey(ROSSection.FormatVersion.id) != null
            else -> false
        }
    }

    fun getRootExpression(file: PsiFile): JsonObject? {
        var cur = file.firstChild
        // Walks top-level siblings, so it returns null for an empty file or a file whose root is
        // an array.
        while (cur != null) {
            if (cur is JsonObject) {
                return cur
            }
            cur = cur.nextSibling
        }
        return null
    }

    fun getLineNumber(psiElement: PsiElement): Int {
        if (!psiElement.isValid) {
            return -1
        }
        val manager = InjectedLanguageManager.getInstance(psiElement.project)
        val containingFile = manager.getTopLevelFile(psiElement)
        val document = PsiDocumentManager.getInstance(psiElement.project).getDocument(containingFile) ?: return -1
        val textRange = psiElement.textRange ?: return -1
        // Converts offsets inside injected code into host-file offsets.
        val range = manager.injectedToHost(psiElement, textRange)
        // Document lines are zero-based, so an element on the first line yields 1, and -1 means no
        // line could be found.
        return document.getLineNumber(range.startOffset) + 1
    }
}
