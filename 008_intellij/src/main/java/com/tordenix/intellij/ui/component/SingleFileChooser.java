/*
 * Restricts the Swing file chooser to one plain file and, after the open dialog returns, passes
 * that file to every listener registered so far, in the order they were added.
 */
package com.tordenix.intellij.ui.component;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A chooser for one file; the listeners get the file when the user approves it.
 */
public class SingleFileChooser extends JFileChooser {
    private final List<Consumer<File>> listeners = new ArrayList<>();

    public SingleFileChooser() {
        setFileSelectionMode(JFileChooser.FILES_ONLY);
        setMultiSelectionEnabled(false);
    }

    public void addChooseListener(Consumer<File> listener) {
        listeners.add(listener);
    }

    @Override
    public int showOpenDialog(Component parent) throws HeadlessException {
        int result = super.showOpenDialog(parent);
        // Cancel, an error, or an approval with no selection calls no listener; the dialog's
        // result is returned unchanged either way.
        if (result == JFileChooser.APPROVE_OPTION && getSelectedFile() != null) {
            listeners.forEach(l -> l.accept(getSelectedFile()));
        }
        return result;
    }
}
