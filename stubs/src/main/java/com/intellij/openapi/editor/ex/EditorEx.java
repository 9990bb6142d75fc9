// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import java.awt.Color;

public interface EditorEx extends Editor {
    Key<TextRange> LAST_PASTED_REGION = Key.create("LAST_PASTED_REGION");

    @Override
    MarkupModelEx getMarkupModel();

    /** The document's own markup, shared by all editors of the document. */
    MarkupModelEx getFilteredDocumentMarkupModel();

    @Override
    FoldingModelEx getFoldingModel();

    VirtualFile getVirtualFile();

    void setFile(VirtualFile vFile);

    JScrollPane getScrollPane();

    void setViewer(boolean isViewer);

    void setOneLineMode(boolean isOneLineMode);

    void setVerticalScrollbarVisible(boolean b);

    void setHorizontalScrollbarVisible(boolean b);

    void setBackgroundColor(Color color);

    Color getBackgroundColor();

    void setPlaceholder(CharSequence text);

    void setHeaderComponent(JComponent header);

    void setContextMenuGroupId(String groupId);

    boolean isEmbeddedIntoDialogWrapper();

    void addEditorMouseListener(EditorMouseListener listener);
}
