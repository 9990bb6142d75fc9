/*
 * Claims .json files as ROS templates by content: text containing the FormatVersion section id
 * gets the JSON template type if its first non-whitespace character is '{', otherwise the YAML
 * template type.
 */
package com.tordenix.intellij.service.ros.files

import com.tordenix.intellij.service.ros.ROSSection
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.util.io.ByteSequence
import com.intellij.openapi.vfs.VirtualFile

class ExtensionFileTypeDetector : FileTypeRegistry.FileTypeDetector {
    override fun getVersion(): Int = 1

    override fun detect(
        file: VirtualFile, firstBytes: ByteSequence, firstCharsIfText: CharSequence?
    ): FileType? {
        // The comparison is exact and case-sensitive, so any other extension is left to other
        // detectors.
        if (file.extension != "json") return null
        // Null text means the content is not text, so nothing is claimed.
        if (firstCharsIfText == null) return null

        // JSON is tested first because any text passing isJson also passes the weaker isYaml
        // check.
        return if (isJson(firstCharsIfText)) {
            ExtensionJsonFileType.INSTANCE
        } else if (isYaml(firstCharsIfText)) {
            ExtensionYamlFileType.INSTANCE
        } else {
            null
        }
    }

    companion object {
        fun isYaml(chars: CharSequence): Boolean {
            return chars.contains(ROSSection.FormatVersion.id)
        }

        fun isJson(chars: CharSequence): Boolean {
            if (!chars.contains(ROSSection.FormatVersion.id)) {
                return false
            }

            // Leading whitespace is skipped, so "\n  {" returns true while "Key: {" returns false
            // at 'K'.
            for (c in chars) {
                if (c == '{') {
                    return true
                }

                if (c.isWhitespace()) {
                    continue
                }

                return false
            }

            return false
        }
    }
}
