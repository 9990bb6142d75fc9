// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;
import java.io.File;

public abstract class FileChooserFactory {
    private static final FileChooserFactory INSTANCE = new FileChooserFactory() {
    };

    public static FileChooserFactory getInstance() {
        return INSTANCE;
    }

    /** A Swing save dialog that adds the first allowed extension to a name lacking one. */
    public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
        // The dialog is a Swing JFileChooser opened with no parent window, unlike the IntelliJ
        // Platform, whose save dialog is its own IDE dialog.
        return filename -> {
            JFileChooser chooser = new JFileChooser(project != null && project.getBasePath() != null ? new File(project.getBasePath()) : null);
            chooser.setDialogTitle(descriptor.getTitle());
            if (!descriptor.getFileExtensions().isEmpty()) {
                chooser.setFileFilter(new FileNameExtensionFilter(descriptor.getDescription() != null ? descriptor.getDescription() : "Files",
                        descriptor.getFileExtensions().toArray(new String[0])));
            }
            if (filename != null) chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), filename));
            if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null;
            File file = chooser.getSelectedFile();
            if (!descriptor.getFileExtensions().isEmpty() && !file.getName().contains(".")) {
                file = new File(file.getPath() + "." + descriptor.getFileExtensions().get(0));
            }
            return new VirtualFileWrapper(file);
        };
    }
}
