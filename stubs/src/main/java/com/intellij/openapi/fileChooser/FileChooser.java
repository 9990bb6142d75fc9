// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** Asks the user for files in a Swing file chooser, as the descriptor says. */
public final class FileChooser {
    private FileChooser() {
    }

    public static VirtualFile[] chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(descriptor.getTitle());
        chooser.setFileSelectionMode(descriptor.isChooseFolders()
                ? descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY
                : JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
        chooser.setFileHidingEnabled(!descriptor.isShowHiddenFiles());
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(f);
                return file == null || descriptor.isFileVisible(file, descriptor.isShowHiddenFiles());
            }

            @Override
            public String getDescription() {
                return descriptor.getDescription() != null ? descriptor.getDescription() : "Files";
            }
        });
        File start = toSelect != null ? new File(toSelect.getPath())
                : project != null && project.getBasePath() != null ? new File(project.getBasePath()) : null;
        if (start != null) {
            if (start.isDirectory()) chooser.setCurrentDirectory(start);
            else chooser.setSelectedFile(start);
        }
        // Shows a plain Swing dialog with no parent window, where the platform shows its own
        // chooser dialog over the project's frame.
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return VirtualFile.EMPTY_ARRAY;
        File[] chosen = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
        return Arrays.stream(chosen).filter(Objects::nonNull)
                .map(LocalFileSystem.getInstance()::findFileByIoFile)
                .filter(f -> f != null && descriptor.isFileSelectable(f))
                .toArray(VirtualFile[]::new);
    }

    /** Asks for files and hands the chosen ones, when there are any, to the callback. */
    public static void chooseFiles(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<? super List<VirtualFile>> callback) {
        VirtualFile[] files = chooseFiles(descriptor, project, toSelect);
        if (files.length > 0) callback.consume(new ArrayList<>(Arrays.asList(files)));
    }
}
