// Stand-in for the IDE platform (IntelliJ Platform API): the host's editor for a diff opened as a file
// (registered in META-INF/host.xml).
package com.intellij.diff.editor;

import com.intellij.diff.DiffRequestPanel;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/** Shows a ChainDiffVirtualFile's first diff in a tab: both sides next to each other, in place of a text editor; the chain's data is its context. */
public class DiffEditorProvider implements FileEditorProvider {
    @Override
    public boolean accept(Project project, VirtualFile file) {
        return file instanceof ChainDiffVirtualFile;
    }

    @Override
    public FileEditor createEditor(Project project, VirtualFile file) {
        DiffRequestChain chain = ((ChainDiffVirtualFile) file).getChain();
        DiffRequestPanel panel = new DiffRequestPanel(chain);
        // Only the chain's first request is ever shown here, while the platform's diff editor lets
        // the user step through every request of the chain.
        if (!chain.getRequests().isEmpty()) panel.setRequest(chain.getRequests().get(0));
        return new DiffEditor(file, panel.getComponent());
    }

    @Override
    public String getEditorTypeId() {
        return "diff-editor";
    }

    @Override
    public FileEditorPolicy getPolicy() {
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }

    private static final class DiffEditor extends UserDataHolderBase implements FileEditor {
        private final VirtualFile file;
        private final JComponent component;

        DiffEditor(VirtualFile file, JComponent component) {
            this.file = file;
            this.component = component;
        }

        @Override
        public JComponent getComponent() {
            return component;
        }

        @Override
        public JComponent getPreferredFocusedComponent() {
            return component;
        }

        @Override
        public String getName() {
            return "Diff";
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public boolean isValid() {
            return file.isValid();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public VirtualFile getFile() {
            return file;
        }

        @Override
        public void dispose() {
        }
    }
}
