// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

/** The default editor: a text editor over the file's document. */
public class TextEditorProvider implements FileEditorProvider {
    private static final TextEditorProvider INSTANCE = new TextEditorProvider();

    public static TextEditorProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean accept(Project project, VirtualFile file) {
        // Accepting a file here loads and caches its whole document just to test that it has one.
        // The IntelliJ Platform decides from the file's type and size.
        return FileDocumentManager.getInstance().getDocument(file) != null;
    }

    @Override
    public FileEditor createEditor(Project project, VirtualFile file) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        Editor editor = EditorFactory.getInstance().createEditor(document, project, file, !document.isWritable(), EditorKind.MAIN_EDITOR);
        return new Text(file, editor);
    }

    @Override
    public String getEditorTypeId() {
        return "text-editor";
    }

    @Override
    public FileEditorPolicy getPolicy() {
        return FileEditorPolicy.NONE;
    }

    private static final class Text extends UserDataHolderBase implements TextEditor {
        private final VirtualFile file;
        private final Editor editor;

        Text(VirtualFile file, Editor editor) {
            this.file = file;
            this.editor = editor;
        }

        @Override
        public Editor getEditor() {
            return editor;
        }

        @Override
        public boolean canNavigateTo(Navigatable navigatable) {
            return navigatable instanceof OpenFileDescriptor && file.equals(((OpenFileDescriptor) navigatable).getFile());
        }

        @Override
        public void navigateTo(Navigatable navigatable) {
            ((OpenFileDescriptor) navigatable).navigateIn(editor);
        }

        @Override
        public JComponent getComponent() {
            return editor.getComponent();
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
            return editor.getContentComponent();
        }

        @Override
        public String getName() {
            return "Text";
        }

        @Override
        public boolean isModified() {
            return FileDocumentManager.getInstance().isDocumentUnsaved(editor.getDocument());
        }

        @Override
        public boolean isValid() {
            return file.isValid();
        }

        @Override
        public VirtualFile getFile() {
            return file;
        }

        /**
         * Listeners are dropped, so no change of the modified state is ever reported. The IntelliJ
         * Platform's text editor notifies its listeners when that state changes.
         */
        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void dispose() {
            EditorFactory.getInstance().releaseEditor(editor);
        }
    }
}
