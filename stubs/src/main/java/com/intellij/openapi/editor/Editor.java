// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;
import java.awt.Point;

/** A text editor over a document: a Swing text component with caret, selection, markup and inlay models. */
public interface Editor extends UserDataHolder {
    Document getDocument();

    Project getProject();

    /** The scroll pane and its decorations. */
    JComponent getComponent();

    /** The component that holds the text and takes the keys. */
    JComponent getContentComponent();

    /** The component shown above the text, or null. */
    JComponent getHeaderComponent();

    CaretModel getCaretModel();

    SelectionModel getSelectionModel();

    ScrollingModel getScrollingModel();

    MarkupModel getMarkupModel();

    InlayModel getInlayModel();

    FoldingModel getFoldingModel();

    EditorSettings getSettings();

    EditorColorsScheme getColorsScheme();

    EditorGutter getGutter();

    EditorKind getEditorKind();

    int getLineHeight();

    boolean isDisposed();

    boolean isViewer();

    boolean isOneLineMode();

    LogicalPosition offsetToLogicalPosition(int offset);

    VisualPosition offsetToVisualPosition(int offset);

    int logicalPositionToOffset(LogicalPosition pos);

    VisualPosition logicalToVisualPosition(LogicalPosition logicalPos);

    LogicalPosition visualToLogicalPosition(VisualPosition visiblePos);

    Point logicalPositionToXY(LogicalPosition pos);

    Point visualPositionToXY(VisualPosition visible);

    LogicalPosition xyToLogicalPosition(Point p);

    Point offsetToXY(int offset);
}
