/*
 * Assigns a ROS template file type to files with the json extension by inspecting their leading
 * text. Text containing the FormatVersion section id and starting with an opening brace becomes
 * the JSON type, and other text containing that id becomes the YAML type. Other extensions and
 * files with no text preview return null.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.ROSSection
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry.FileTypeDetector
import com.intellij.openapi.util.io.ByteSequence
import com.intellij.openapi.vfs.VirtualFile

class ExtensionFileTypeDetector : FileTypeDetector {
    override fun getVersion(): Int = 1

    override fun detect(
        file: VirtualFile, firstBytes: ByteSequence, firstCharsIfText: CharSequence?
    ): FileType? {
        if (file.extension != "json") return null
        return when {
            firstCharsIfText == null -> null
            // The isJson check must run before isYaml, since any text passing isJson also passes
            // isYaml, so swapping them would label every match YAML.
            isJson(firstCharsIfText) -> ExtensionJsonFileType.INSTANCE
            isYaml(firstCharsIfText) -> ExtensionYamlFileType.INSTANCE
            else -> null
        }
    }

    companion object {
        fun isYaml(chars: CharSequence): Boolean = chars.contains(ROSSection.FormatVersion.id)

        // JSON when the first non-whitespace character opens an object
        fun isJson(chars: CharSequence): Boolean {
            return chars.contains(ROSSection.FormatVersion.id) &&
                    chars.firstOrNull { !it.isWhitespace() } == '{'
        }
    }
}
