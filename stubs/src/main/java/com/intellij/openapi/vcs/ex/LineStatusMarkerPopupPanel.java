// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.ex;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.ui.EditorTextField;

/** Helpers of the change-marker popup: a read-only multi-line field showing text beside an editor. */
public final class LineStatusMarkerPopupPanel {
    private LineStatusMarkerPopupPanel() {
    }

    public static EditorTextField createTextField(Editor editor, String text) {
        EditorTextField field = new EditorTextField(text, editor.getProject(), null);
        field.setOneLineMode(false);
        return field;
    }

    /** Colours the field's text as the file type's code; the stand-in editor field shows plain text, so nothing changes. */
    public static void installBaseEditorSyntaxHighlighters(Project project, EditorTextField field, Document document,
                                                           TextRange range, FileType fileType) {
    }
}
