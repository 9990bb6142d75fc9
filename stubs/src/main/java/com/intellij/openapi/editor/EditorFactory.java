// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes documents and editors. Each editor made is told to the factory listeners (those added here and those
 * plugin.xml registers as editorFactoryListener) and gets the editorFactoryMouseListener extensions.
 */
public abstract class EditorFactory {
    private static final ExtensionPointName<EditorFactoryListener> LISTENERS = ExtensionPointName.create("com.intellij.editorFactoryListener");
    private static final ExtensionPointName<EditorMouseListener> MOUSE_LISTENERS = ExtensionPointName.create("com.intellij.editorFactoryMouseListener");
    private static final EditorFactory INSTANCE = new EditorFactory() {
    };

    private final List<Editor> editors = new CopyOnWriteArrayList<>();
    private final List<EditorFactoryListener> listeners = new CopyOnWriteArrayList<>();

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    public Document createDocument(CharSequence text) {
        return new DocumentImpl(text);
    }

    public Editor createEditor(Document document) {
        return createEditor(document, false, null, EditorKind.UNTYPED, null);
    }

    public Editor createEditor(Document document, Project project) {
        return createEditor(document, false, project, EditorKind.UNTYPED, null);
    }

    public Editor createEditor(Document document, Project project, EditorKind kind) {
        return createEditor(document, false, project, kind, null);
    }

    /**
     * The file type is ignored here and the editor gets no highlighter for it, while the platform
     * uses the file type to set up the editor's syntax highlighter.
     */
    public Editor createEditor(Document document, Project project, FileType fileType, boolean isViewer) {
        return createEditor(document, isViewer, project, EditorKind.UNTYPED, null);
    }

    public Editor createEditor(Document document, Project project, VirtualFile file, boolean isViewer) {
        return createEditor(document, isViewer, project, EditorKind.UNTYPED, file);
    }

    public Editor createEditor(Document document, Project project, VirtualFile file, boolean isViewer, EditorKind kind) {
        return createEditor(document, isViewer, project, kind, file);
    }

    public Editor createViewer(Document document) {
        return createEditor(document, true, null, EditorKind.UNTYPED, null);
    }

    public Editor createViewer(Document document, Project project) {
        return createEditor(document, true, project, EditorKind.UNTYPED, null);
    }

    public Editor createViewer(Document document, Project project, EditorKind kind) {
        return createEditor(document, true, project, kind, null);
    }

    private Editor createEditor(Document document, boolean viewer, Project project, EditorKind kind, VirtualFile file) {
        EditorImpl editor = new EditorImpl(document, viewer, project, kind, file);
        editors.add(editor);
        if (ApplicationManager.getApplication() != null) {
            for (EditorMouseListener l : MOUSE_LISTENERS.getExtensionList()) editor.addEditorMouseListener(l);
        }
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        for (EditorFactoryListener l : allListeners()) l.editorCreated(event);
        return editor;
    }

    public void releaseEditor(Editor editor) {
        if (!editors.remove(editor)) return;
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        for (EditorFactoryListener l : allListeners()) l.editorReleased(event);
        ((EditorImpl) editor).release();
    }

    private List<EditorFactoryListener> allListeners() {
        List<EditorFactoryListener> all = new ArrayList<>(listeners);
        if (ApplicationManager.getApplication() != null) all.addAll(LISTENERS.getExtensionList());
        return all;
    }

    public Editor[] getAllEditors() {
        return editors.toArray(new Editor[0]);
    }

    public Editor[] getEditors(Document document) {
        return getEditors(document, null);
    }

    public Editor[] getEditors(Document document, Project project) {
        List<Editor> list = new ArrayList<>();
        for (Editor e : editors) {
            if (e.getDocument() == document && (project == null || project.equals(e.getProject()))) list.add(e);
        }
        return list.toArray(new Editor[0]);
    }

    public void addEditorFactoryListener(EditorFactoryListener listener) {
        listeners.add(listener);
    }

    public void addEditorFactoryListener(EditorFactoryListener listener, Disposable parentDisposable) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }
}
