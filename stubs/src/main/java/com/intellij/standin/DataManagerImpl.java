// Stand-in for the IDE platform (IntelliJ Platform API): the host's data contexts.
package com.intellij.standin;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.AsyncResult;
import org.jetbrains.concurrency.Promise;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * A component's data context asks the component and its parents (DataProvider components, or providers
 * registered on them), then the host: the project the component belongs to (or the first open one), the
 * component itself, the project's selected editor (its caret, selection, file and text), and the rules other
 * parts of the host add.
 */
public final class DataManagerImpl extends DataManager {
    /** The client property that ties a host window or tool window component to its project. */
    public static final String PROJECT_PROPERTY = "standin.project";
    private static final List<BiFunction<Project, String, Object>> RULES = new ArrayList<>();

    /** Adds a host rule: given the context's project and a data id, the value or null. */
    public static void addRule(BiFunction<Project, String, Object> rule) {
        synchronized (RULES) {
            RULES.add(rule);
        }
    }

    @Override
    public DataContext getDataContext() {
        return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    }

    @Override
    public DataContext getDataContext(Component component) {
        return dataId -> {
            for (Component c = component; c != null; c = c.getParent()) {
                Object data = null;
                if (c instanceof DataProvider) data = ((DataProvider) c).getData(dataId);
                if (data == null && c instanceof JComponent) {
                    DataProvider p = getDataProvider((JComponent) c);
                    if (p != null) data = p.getData(dataId);
                }
                if (data != null) return data;
            }
            Project project = projectOf(component);
            if ("project".equals(dataId)) return project;
            if ("contextComponent".equals(dataId)) return component;
            Object editorData = project == null ? null : editorData(project, dataId);
            if (editorData != null) return editorData;
            List<BiFunction<Project, String, Object>> rules;
            synchronized (RULES) {
                rules = new ArrayList<>(RULES);
            }
            for (BiFunction<Project, String, Object> rule : rules) {
                Object data = project == null ? null : rule.apply(project, dataId);
                if (data != null) return data;
            }
            return null;
        };
    }

    /** The selected editor of the project, its caret, its file and its text. */
    private static Object editorData(Project project, String dataId) {
        FileEditorManager editors = FileEditorManager.getInstance(project);
        if (editors == null) return null;
        Editor editor = editors.getSelectedTextEditor();
        switch (dataId) {
            case "editor":
            case "host.editor":
                return editor;
            case "caret":
                return editor == null ? null : editor.getCaretModel().getCurrentCaret();
            case "virtualFile": {
                VirtualFile file = editor == null ? null : FileDocumentManager.getInstance().getFile(editor.getDocument());
                if (file != null) return file;
                VirtualFile[] selected = editors.getSelectedFiles();
                return selected.length > 0 ? selected[0] : null;
            }
            case "virtualFileArray":
                return editors.getSelectedFiles().length > 0 ? editors.getSelectedFiles() : null;
            case "fileText":
                return editor == null ? null : editor.getDocument().getText();
            default:
                return null;
        }
    }

    static Project projectOf(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof JComponent && ((JComponent) c).getClientProperty(PROJECT_PROPERTY) instanceof Project) {
                return (Project) ((JComponent) c).getClientProperty(PROJECT_PROPERTY);
            }
        }
        Project[] open = ProjectManager.getInstance().getOpenProjects();
        return open.length > 0 ? open[0] : null;
    }

    @Override
    public AsyncResult<DataContext> getDataContextFromFocus() {
        return AsyncResult.done(getDataContext());
    }

    @Override
    public Promise<DataContext> getDataContextFromFocusAsync() {
        return Promise.resolvedPromise(getDataContext());
    }
}
