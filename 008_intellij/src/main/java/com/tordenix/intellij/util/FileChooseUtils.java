/*
 * Wraps the IDE file chooser for picking files, folders or both, one at a time or several. Each
 * public method builds a FileChooserDescriptor with its own flags and passes it to chooseInner.
 * chooseInner opens the dialog, drops null or vanished entries and returns platform-native paths.
 * Single-choice variants return the first path, or an empty Optional when nothing is chosen; the
 * no-argument overloads pass a null project.
 */
package com.tordenix.intellij.util;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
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

    /**
     * Descriptor flags in order: choose files, folders, jars, jars as files, jar contents,
     * multiple. Here it is files and jars, one at a time.
     */
    public static Optional<String> chooseFile(Project project) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true, false, true,
                true, false, false);
        List<String> files = chooseInner(project, descriptor);
        if (!files.isEmpty()) {
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static Optional<String> chooseFolder() {
        return chooseFolder(null);
    }

    /**
     * Only folders can be picked, and only one.
     */
    public static Optional<String> chooseFolder(Project project) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                false, true, false,
                false, false, false);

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
        return chooseMultiFile((Project) null);
    }

    /**
     * The same selectable kinds as chooseFile, but the last flag allows several at once; the full
     * list is returned, not just the first.
     */
    public static List<String> chooseMultiFile(Project project) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true, false, true,
                true, false, true);
        return chooseInner(project, descriptor);
    }

    public static List<String> chooseMultiFileAndFolder() {
        return chooseMultiFileAndFolder((Project) null);
    }

    public static List<String> chooseMultiFileAndFolder(Project project) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true, true, true,
                true, false, true);
        return chooseInner(project, descriptor);
    }

    /**
     * VirtualFile paths always use "/". When File.separator is "\\" they are converted, so
     * C:/work/app.jar becomes C:\work\app.jar. Cancelling yields an empty list.
     */
    private static List<String> chooseInner(Project project, FileChooserDescriptor descriptor) {
        VirtualFile[] vfs = FileChooser.chooseFiles(descriptor, project, null);
        return Arrays.stream(vfs)
                .filter(vf -> vf != null && vf.exists())
                .map(VirtualFile::getPath)
                .map(s -> {
                    if ("\\".equals(File.separator)) {
                        return s.replace("/", "\\");
                    } else {
                        return s;
                    }
                })
                .collect(Collectors.toList());
    }
}
