/*
 * Opens the IDE's file chooser in several modes and returns the chosen paths as strings. Each
 * public variant builds a FileChooserDescriptor with the right flags and passes it to chooseInner,
 * which shows the dialog, drops missing entries and converts separators. Single-pick variants keep
 * only the first path, and the no-argument overloads pass a null project.
 */
package com.tordenix.intellij.util;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class FileChooseUtils {
    public static Optional<String> chooseFile() {
        return chooseFile(null);
    }

    public static Optional<String> chooseFile(Project project, String title) {
        // The flags allow files and jars (picked as files) but not folders or multiple picks; the
        // subclass only replaces the dialog title.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
            true, false, true, true,
            false, false) {
            @Override
            public String getTitle() {
                return title;
            }

        };

        List<String> files = chooseInner(project, descriptor);

        // An empty list means the dialog was cancelled or nothing usable was picked, so the result
        // is Optional.empty.
        if (!files.isEmpty()) {
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static Optional<String> chooseFile(Project project) {
        return chooseFile(project, "Choose Path");
    }

    public static Optional<String> chooseFolder() {
        return chooseFolder(null);
    }

    public static Optional<String> chooseFolder(Project project) {
        // Folders only, one pick.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
            false, true, false, false, false, false);

        List<String> files = chooseInner(project, descriptor);

        if (!files.isEmpty()) {
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static Optional<String> chooseFileAndFolder() {
        return chooseFileAndFolder(null);
    }

    public static Optional<String> chooseFileAndFolder(Project project) {
        // Files, folders and jars, one pick; jar contents stay hidden.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
            true, true, true,
            true, false, false);

        List<String> files = chooseInner(project, descriptor);

        if (!files.isEmpty()) {
            return Optional.of(files.get(0));
        }

        return Optional.empty();
    }

    public static List<String> chooseMultiFile() {
        return chooseMultiFile(null);
    }

    public static List<String> chooseMultiFile(Project project) {
        // Same flags as chooseFile except that multiple selection is on, so every usable picked
        // path is returned.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
            true, false, true, true,
            false, true);

        return chooseInner(project, descriptor);
    }

    public static List<String> chooseMultiFileAndFolder() {
        return chooseMultiFileAndFolder(null);
    }

    public static List<String> chooseMultiFileAndFolder(Project project) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
            true, true, true, true,
            false, true);

        return chooseInner(project, descriptor);
    }

    private static List<String> chooseInner(Project project, FileChooserDescriptor descriptor) {
        VirtualFile[] vfs = null;
        // With no project, the chooser opens without a preselected directory.
        if (project == null) {
            vfs = FileChooser.chooseFiles(descriptor, project, null);
        } else {
            // start the chooser in the project's base directory
            File projectFile = new File(project.getBasePath());
            // The refresh lets the virtual file system see the base directory even if it was
            // created outside the IDE.
            VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(projectFile);
            vfs = FileChooser.chooseFiles(descriptor, project, virtualFile);
        }

        // Null or no-longer-existing entries are dropped, so the list can be shorter than the
        // selection.
        return Arrays.stream(vfs).filter(vf -> vf != null && vf.exists())
            .map(VirtualFile::getPath)
            .map(s -> {
                // VirtualFile paths use '/', so on Windows "C:/work/app.jar" becomes
                // "C:\work\app.jar".
                if ("\\".equals(File.separator)) {
                    return s.replace("/", "\\");
                }
                return s;
            })
            .collect(Collectors.toList());
    }
}
