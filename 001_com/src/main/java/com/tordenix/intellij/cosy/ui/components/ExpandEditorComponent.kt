package com.tordenix.intellij.cosy.ui.components

import com.qoder.md.generator.Markdown
import com.qoder.md.generator.MarkdownElements
import com.qoder.md.generator.frontmatter.FrontMatter
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag

/**
 * Opens the chat input in an editor as an .amd prompt file.
 */
class ExpandEditorComponent {
    companion object {
        /**
         * The chat input as .amd content: front matter with the mode, the selected model and the
         * context tags (files under the project as paths relative to it), then the typed text.
         */
        @JvmStatic
        fun buildContentWithFrontmatter(
            userInput: String, mode: String?, modelName: String?, contextTags: List<ChatContextTag>?, basePath: String
        ): String {
            val matter = FrontMatter().option("mode", mode ?: "chat")
            modelName?.let { matter.option("model", it) }
            val context = contextTags.orEmpty().mapNotNull { it.id ?: it.text }
                .map { if (it.startsWith("$basePath/")) it.substring(basePath.length + 1) else it }
            if (context.isNotEmpty()) {
                matter.option("context", context)
            }
            return Markdown().append(matter).append(MarkdownElements.LINE_SEPARATOR).append(userInput).toText()
        }
    }
}
