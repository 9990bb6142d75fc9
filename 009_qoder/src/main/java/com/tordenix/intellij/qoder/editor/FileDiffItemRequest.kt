/*
 * Describes one file for a diff view, keyed by snapshot and id; diffItemList nests child requests
 * of this same type, and nullable extras default to empty, false or zero.
 */
package com.tordenix.intellij.qoder.editor

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum

data class FileDiffItemRequest(
    var snapshotId: String,
    val fileName: String,
    val filePath: String,
    val id: String,
    val state: AIDevFileStatusEnum?,
    var diffItemList: List<FileDiffItemRequest>? = emptyList(),
    var readOnly: Boolean? = false,
    var addedLines: Int? = 0,
    var addedChars: Int? = 0
)
