package com.tordenix.intellij.qoder.ui.ineditordiff;

import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.TextAttributes;

/**
 * The text attributes of an inserted, deleted or modified line of an in-editor diff: its
 * background is the diff type's colour in the editor's scheme.
 */
public class DiffTextAttributes extends TextAttributes {
    public DiffTextAttributes(BackgroundType backgroundType, TextDiffType diffType, Editor editor) {
        setBackgroundColor(backgroundType == BackgroundType.IGNORED ? diffType.getIgnoredColor(editor) : diffType.getColor(editor));
    }
}
