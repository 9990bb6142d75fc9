// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The files open in a project's editor tabs. */
public abstract class FileEditorManager {
    private static final Map<Project, FileEditorManager> INSTANCES = new WeakHashMap<>();

    public static FileEditorManager getInstance(Project project) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(project, FileEditorManagerImpl::new);
        }
    }

    public abstract Project getProject();

    public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

    public FileEditor[] openFile(VirtualFile file, boolean focusEditor, boolean searchForOpen) {
        return openFile(file, focusEditor);
    }

    public abstract List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor);

    public abstract Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor);

    public abstract void closeFile(VirtualFile file);

    public abstract VirtualFile[] getOpenFiles();

    public abstract VirtualFile[] getSelectedFiles();

    public abstract FileEditor getSelectedEditor();

    public abstract FileEditor getSelectedEditor(VirtualFile file);

    public abstract Editor getSelectedTextEditor();

    public abstract FileEditor[] getEditors(VirtualFile file);

    public abstract FileEditor[] getAllEditors();

    /** The tabs of the open editors, for the host window to show. */
    public abstract JComponent getComponent();
}
