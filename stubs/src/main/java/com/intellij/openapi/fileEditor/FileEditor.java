// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

/** What an editor tab shows for a file. */
public interface FileEditor extends UserDataHolder, Disposable {
    FileEditor[] EMPTY_ARRAY = new FileEditor[0];

    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    String getName();

    default void setState(FileEditorState state) {
    }

    boolean isModified();

    boolean isValid();

    default void selectNotify() {
    }

    default void deselectNotify() {
    }

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    default BackgroundEditorHighlighter getBackgroundHighlighter() {
        return null;
    }

    default FileEditorLocation getCurrentLocation() {
        return null;
    }

    default VirtualFile getFile() {
        return null;
    }
}
