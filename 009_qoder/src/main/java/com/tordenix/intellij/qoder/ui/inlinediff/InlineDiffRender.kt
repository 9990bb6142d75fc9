/*
 * Shows a line-level diff of two texts inside an existing editor. Removed lines get deleted-style
 * highlighters, and added lines appear in a read-only embedded editor shown as a block inlay.
 * doRender splits both texts on "\n", gets line ranges from PrefixDiffingAlgorithm, and sends each
 * range to the deleted path, the inserted path, or both. Highlighters go into the caller's list;
 * the inlays are not recorded there.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

import com.alibaba.fastjson.JSON
import com.tordenix.intellij.qoder.ui.ineditordiff.BackgroundType
import com.tordenix.intellij.qoder.ui.ineditordiff.DeletedCodeInlayRenderer2
import com.tordenix.intellij.qoder.ui.ineditordiff.DiffTextAttributes
import com.tordenix.intellij.qoder.ui.ineditordiff.InlayProperties
import com.tordenix.intellij.qoder.ui.ineditordiff.addComponentInlay
import com.intellij.diff.fragments.LineFragment
import com.intellij.diff.fragments.LineFragmentImpl
import com.intellij.diff.util.DiffDrawUtil
import com.intellij.diff.util.DiffUtil
import com.intellij.diff.util.TextDiffType
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import org.jetbrains.annotations.NonNls

class InlineDiffRender(
    private var editor: Editor,
    private var project: Project,
    private var fileType: FileType,
    highlighters: MutableList<RangeHighlighter>,
) : Disposable {
    /**
     * This is the same list the caller passed in; renderDeletedCodeRange appends to it, so the
     * owner of the list can remove those highlighters later.
     */
    private var highlighters: MutableList<RangeHighlighter>? = highlighters

    override fun dispose() {
    }

    /**
     * Ranges computed from oldText are applied to the editor's own document, so oldText is
     * expected to match that document line for line. An explicit null argument fails at the !!
     * below.
     */
    fun doRender(oldText: String? = "", newText: String? = "") {
        val comparePrefixDiff = comparePrefixDiff(oldText!!, newText!!)
        println("333333333333")
        println(JSON.toJSONString(comparePrefixDiff))
        var i = 1
        for (change in comparePrefixDiff) {
            println("change " + i++ + " : " + JSON.toJSONString(change))
            val deletedRangeIsEmpty = change.startLine1 - change.endLine1 == 0
            val insertedRangeIsEmpty = change.startLine2 - change.endLine2 == 0

            if (!insertedRangeIsEmpty && !deletedRangeIsEmpty) {
                renderModifiedCodeRangeUsingInsertStyle(change, newText, false)
            } else if (!insertedRangeIsEmpty) {
                renderInsertCodeInlay(change, newText, false)
            } else {
                // This branch is only reached when the inserted range is empty; if the deleted
                // range is empty as well, check throws IllegalStateException.
                check(!deletedRangeIsEmpty) { "Unexpected change, both deleted and inserted ranges are empty" }
                renderDeletedCodeRange(change, false)
            }
        }
    }

    private fun renderModifiedCodeRangeUsingInsertStyle(
        change: LineFragment,
        newText: String,
        withGutter: Boolean
    ) {
        renderDeletedCodeRange(change, withGutter)
        renderInsertCodeInlay(change, newText, withGutter)
    }

    private fun renderInsertCodeInlay(change: LineFragment, newText: String, withGutter: Boolean) {
        val editorTextField = addInsertCodeInlay(change, newText, withGutter)
        // In unit test mode the inlay is still added, but its editor gets no data provider or
        // highlighting.
        if (!ApplicationManager.getApplication().isUnitTestMode) {
            setupInsertCodeInlay(editorTextField, change)
        }
    }


    private fun setupInsertCodeInlay(inlay: EditorTextField, change: LineFragment) {
        val inlayEditor = inlay.getEditor()
        checkNotNull(inlayEditor) { "Cannot create inlay editor" }

        // EDITOR and HOST_EDITOR requests from the inlay's component resolve to the inlay's
        // editor; any other key yields null.
        DataManager.registerDataProvider(
            inlayEditor.getComponent()
        ) { dataId: @NonNls String? ->
            if (CommonDataKeys.EDITOR.`is`(dataId) || CommonDataKeys.HOST_EDITOR.`is`(dataId)) {
                return@registerDataProvider inlay.getEditor()
            } else {
                return@registerDataProvider null
            }
        }
        val inlayLinesCount = change.endLine2 - change.startLine2
        DiffDrawUtil.LineHighlighterBuilder(
            inlayEditor,
            0,
            inlayLinesCount,
            TextDiffType.INSERTED
        ).done()
    }

    private fun addInsertCodeInlay(
        change: LineFragment,
        newText: String,
        withGutter: Boolean,
    ): EditorTextField {
        val editorFactory = EditorFactory.getInstance()
        // A throwaway document over newText lets DiffUtil.getLinesContent cut out lines startLine2
        // until endLine2, so deletedText holds the new lines.
        val newDocument = editorFactory.createDocument(newText)
        val deletedText = DiffUtil.getLinesContent(
            newDocument,
            change.startLine2, change.endLine2
        ).toString()

        val textField = EditorTextField(deletedText, project, fileType)
        textField.oneLineMode = false
        // The inner editor is a read-only viewer with the inserted background, and it reuses the
        // host editor's font preferences and cursor width so the inlay text matches.
        textField.addSettingsProvider { innerEditor: EditorEx ->
            innerEditor.isViewer = true
            innerEditor.backgroundColor = DiffTextAttributes(
                BackgroundType.DEFAULT,
                TextDiffType.INSERTED, innerEditor
            ).backgroundColor

            innerEditor.colorsScheme.fontPreferences = editor.colorsScheme.fontPreferences
            innerEditor.settings.lineCursorWidth = editor.settings.lineCursorWidth
        }
        textField.setFontInheritedFromLAF(false)

        val (anchor, showInAbove) = if (change.endLine1 != editor.document.lineCount) {
            change.endLine1 to true
        } else if (change.endLine1 != 0) {
            (change.endLine1 - 1) to false
        } else {
            0 to false
        }

        val inlay = editor.addComponentInlay(
            editor.document.getLineStartOffset(anchor),
            InlayProperties().showAbove(showInAbove),
            DeletedCodeInlayRenderer2(textField, change, withGutter)
        )
        checkNotNull(inlay) { "Cannot create inlay" }

        return textField
    }

    private fun renderDeletedCodeRange(change: LineFragment, withGutter: Boolean) {
        // Mark lines with red.
        if (withGutter) {
            addGutterIcons(change)
        }
        // Tints host lines startLine1 until endLine1 with the deleted style and keeps the
        // resulting highlighters in the shared list.
        val list = DiffDrawUtil.LineHighlighterBuilder(
            editor, change.startLine1, change.endLine1, TextDiffType.DELETED
        )
            .withHideWithoutLineNumbers(false)
            .done()
        highlighters?.addAll(list)
    }

    private fun comparePrefixDiff(text1: String, text2: String): List<LineFragment> {
        val seq1 = LinesSequence(text1.split("\n"))
        val seq2 = LinesSequence(text2.split("\n"))

        val algorithm = PrefixDiffingAlgorithm()
        val result = algorithm.compute(seq1, seq2, InfiniteTimeout.instance)
        // Line ranges are copied as given; the four character offsets are 0 because only whole
        // lines are rendered.
        return result.diffs.map { diff ->
            LineFragmentImpl(
                diff.range1.start, diff.range1.end, diff.range2.start, diff.range2.end, 0, 0, 0, 0
            )
        }
    }

    private fun addGutterIcons(change: LineFragment) {
    }
}
