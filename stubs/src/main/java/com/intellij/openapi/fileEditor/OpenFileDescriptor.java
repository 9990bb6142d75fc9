// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

/** A place in a file (an offset, or a line and column) to open an editor at. */
public class OpenFileDescriptor implements Navigatable {
    private final Project project;
    private final VirtualFile file;
    private final int line;
    private final int column;
    private final int offset;

    public OpenFileDescriptor(Project project, VirtualFile file, int line, int column) {
        this(project, file, line, column, -1);
    }

    public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
        this(project, file, -1, -1, offset);
    }

    public OpenFileDescriptor(Project project, VirtualFile file) {
        this(project, file, -1, -1, -1);
    }

    private OpenFileDescriptor(Project project, VirtualFile file, int line, int column, int offset) {
        this.project = project;
        this.file = file;
        this.line = line;
        this.column = column;
        this.offset = offset;
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    public int getOffset() {
        return offset;
    }

    /** Moves the editor's caret to the place and scrolls to it. */
    public void navigateIn(Editor editor) {
        if (line >= 0) editor.getCaretModel().moveToLogicalPosition(new LogicalPosition(line, Math.max(column, 0)));
        else if (offset >= 0) editor.getCaretModel().moveToOffset(offset);
        editor.getSelectionModel().removeSelection();
        editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
    }

    public void navigateInEditor(Project project, boolean requestFocus) {
        FileEditorManager.getInstance(project).openTextEditor(this, requestFocus);
    }

    @Override
    public void navigate(boolean requestFocus) {
        navigateInEditor(project, requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return file.isValid();
    }

    @Override
    public boolean canNavigateToSource() {
        return canNavigate();
    }
}
