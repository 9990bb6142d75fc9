// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.standin.DataManagerImpl;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The open files of a project, each with the editors its providers make, shown as tabs. The selected one answers
 * the host's data context for the editor, the file editor and the file.
 */
public class FileEditorManagerImpl extends FileEditorManager {
    static {
        DataManagerImpl.addRule((project, dataId) -> {
            FileEditorManager manager = FileEditorManager.getInstance(project);
            switch (dataId) {
                case "editor":
                    return manager.getSelectedTextEditor();
                case "fileEditor":
                    return manager.getSelectedEditor();
                case "virtualFile":
                    VirtualFile[] selected = manager.getSelectedFiles();
                    return selected.length == 0 ? null : selected[0];
                case "virtualFileArray":
                    return manager.getSelectedFiles().length == 0 ? null : manager.getSelectedFiles();
                default:
                    return null;
            }
        });
    }

    private final Project project;
    private final Map<VirtualFile, FileEditor[]> open = new LinkedHashMap<>();
    private final List<VirtualFile> history = new ArrayList<>();
    /**
     * The tabs are a plain Swing JTabbedPane titled with file names, rather than the IntelliJ
     * Platform's editor tabs and splitters.
     */
    private final JTabbedPane tabs = new JTabbedPane();
    private VirtualFile selected;

    public FileEditorManagerImpl(Project project) {
        this.project = project;
        tabs.addChangeListener(e -> {
            int i = tabs.getSelectedIndex();
            synchronized (this) {
                if (i >= 0 && i < open.size()) selected = new ArrayList<>(open.keySet()).get(i);
            }
        });
    }

    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) r.run();
        else SwingUtilities.invokeLater(r);
    }

    @Override
    public Project getProject() {
        return project;
    }

    synchronized List<VirtualFile> getHistory() {
        return new ArrayList<>(history);
    }

    @Override
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        FileEditor[] editors;
        boolean created = false;
        synchronized (this) {
            editors = open.get(file);
            if (editors == null) {
                List<FileEditor> list = new ArrayList<>();
                for (FileEditorProvider p : FileEditorProviderManager.getInstance().getProviders(project, file)) {
                    list.add(p.createEditor(project, file));
                }
                if (list.isEmpty()) return FileEditor.EMPTY_ARRAY;
                editors = list.toArray(FileEditor.EMPTY_ARRAY);
                open.put(file, editors);
                created = true;
            }
            history.remove(file);
            history.add(file);
            selected = file;
        }
        // Only the first editor's component goes into the tab, so any further editors made for the
        // file are never shown. The IntelliJ Platform shows all of a file's editors as sub-tabs of
        // one composite.
        FileEditor main = editors[0];
        boolean add = created;
        onEdt(() -> {
            if (add) tabs.addTab(file.getName(), main.getComponent());
            tabs.setSelectedComponent(main.getComponent());
            main.selectNotify();
            if (focusEditor && main.getPreferredFocusedComponent() != null) main.getPreferredFocusedComponent().requestFocusInWindow();
        });
        return editors;
    }

    @Override
    public List<FileEditor> openEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        FileEditor[] editors = openFile(descriptor.getFile(), focusEditor);
        for (FileEditor e : editors) {
            if (e instanceof TextEditor) {
                descriptor.navigateIn(((TextEditor) e).getEditor());
                break;
            }
        }
        return Arrays.asList(editors);
    }

    @Override
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        for (FileEditor e : openEditor(descriptor, focusEditor)) {
            if (e instanceof TextEditor) return ((TextEditor) e).getEditor();
        }
        return null;
    }

    @Override
    public void closeFile(VirtualFile file) {
        FileEditor[] editors;
        synchronized (this) {
            editors = open.remove(file);
            if (editors == null) return;
            if (file.equals(selected)) selected = open.isEmpty() ? null : new ArrayList<>(open.keySet()).get(open.size() - 1);
        }
        onEdt(() -> tabs.remove(editors[0].getComponent()));
        for (FileEditor e : editors) Disposer.dispose(e);
    }

    @Override
    public synchronized VirtualFile[] getOpenFiles() {
        return open.keySet().toArray(VirtualFile.EMPTY_ARRAY);
    }

    @Override
    public synchronized VirtualFile[] getSelectedFiles() {
        return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{selected};
    }

    @Override
    public synchronized FileEditor getSelectedEditor() {
        // This always reports the first editor of the selected file. The IntelliJ Platform reports
        // whichever of the file's editors is chosen in its composite.
        return selected == null ? null : open.get(selected)[0];
    }

    @Override
    public synchronized FileEditor getSelectedEditor(VirtualFile file) {
        FileEditor[] editors = open.get(file);
        return editors == null ? null : editors[0];
    }

    @Override
    public Editor getSelectedTextEditor() {
        FileEditor editor = getSelectedEditor();
        return editor instanceof TextEditor ? ((TextEditor) editor).getEditor() : null;
    }

    /** The selected text editor; this host takes no lock for it either way. */
    public Editor getSelectedTextEditor(boolean lockFree) {
        return getSelectedTextEditor();
    }

    @Override
    public synchronized FileEditor[] getEditors(VirtualFile file) {
        FileEditor[] editors = open.get(file);
        return editors == null ? FileEditor.EMPTY_ARRAY : editors.clone();
    }

    @Override
    public synchronized FileEditor[] getAllEditors() {
        List<FileEditor> all = new ArrayList<>();
        for (FileEditor[] editors : open.values()) all.addAll(Arrays.asList(editors));
        return all.toArray(FileEditor.EMPTY_ARRAY);
    }

    @Override
    public JComponent getComponent() {
        return tabs;
    }
}
