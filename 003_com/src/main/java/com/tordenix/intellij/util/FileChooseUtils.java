/*
 * Wraps IntelliJ's file chooser dialog so callers get plain paths. Each public method builds a
 * FileChooserDescriptor for files, folders or both, single or multiple, sometimes with a title. It
 * hands the descriptor to one of two private choosers, which start either at the project's base
 * folder or at a given directory. Results are filtered to existing files and converted to the
 * platform's separators. They come back as a list or, for single picks, as the first entry wrapped
 * in an Optional.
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
        // A null argument resolves to the chooseFile(Project) overload and opens the dialog with
        // no preselected folder.
        return chooseFile(null);
    }

    public static Optional<String> chooseFile(Project project, String title) {
        // The descriptor flags are, in order: choose files, choose folders, choose jars, jars as
        // files, jar contents, multiple; here a single plain or jar file and no folders.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true,
                false,
                true,
                true,
                false,
                false
        ){
            // The anonymous subclass overrides getTitle so the dialog shows the caller's title.
            @Override
            public String getTitle(){
                return title;
            }
        };
        List<String> files = chooseInner(project, descriptor);
        // Only the first selected path is returned; an empty list gives Optional.empty.
        if (!files.isEmpty()){
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static Optional<String> chooseFile(String dir, String title) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true,
                false,
                true,
                true,
                false,
                false
        ){
            @Override
            public String getTitle(){
                return title;
            }
        };
        // Starts the dialog at dir rather than at a project folder and passes no project.
        List<String> files = chooseInner(dir, descriptor);
        if (!files.isEmpty()){
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static Optional<String> chooseFile(Project project) {
        return chooseFile(project,"Choose Path");
    }

    public static Optional<String> chooseFileUnderDir(String dir) {
        return chooseFile(dir,"Choose Path");
    }

    public static Optional<String> chooseFolderByPath(String dir, String title) {
        // Folders only, one at a time.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                false,
                true,
                false,
                false,
                false,
                false
        ){
            @Override
            public String getTitle(){
                return title;
            }
        };
        List<String> files = chooseInner(dir, descriptor);
        if (!files.isEmpty()){
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static Optional<String> chooseFolder() {
        return chooseFolder(null);
    }

    public static Optional<String> chooseFolder(Project project) {
        // There is no title override here, so the descriptor's default title is used.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                false,
                true,
                false,
                false,
                false,
                false
        );
        List<String> files = chooseInner(project, descriptor);
        if (!files.isEmpty()){
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static Optional<String> chooseFileAndFolder() {
        return chooseFileAndFolder(null);
    }

    public static Optional<String> chooseFileAndFolder(Project project) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true,
                true,
                true,
                true,
                false,
                false
        );
        List<String> files = chooseInner(project, descriptor);
        if (!files.isEmpty()){
            return Optional.of(files.get(0));
        }
        return Optional.empty();
    }

    public static List<String> chooseMultiFile() {
        return chooseMultiFile(null);
    }

    public static List<String> chooseMultiFile(Project project) {
        // Same as single-file selection but with multiple selection on; the whole list is
        // returned, possibly empty.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true,
                false,
                true,
                true,
                false,
                true
        );
        List<String> files = chooseInner(project, descriptor);
        return files;
    }

    public static List<String> chooseMultiFileAndFolder() {
        return chooseMultiFileAndFolder(null);
    }

    public static List<String> chooseMultiFileAndFolder(Project project) {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(
                true,
                true,
                true,
                true,
                false,
                true
        );
        List<String> files = chooseInner(project, descriptor);
        return files;
    }

    //////////////// private inner operate ////////////////

    private static List<String> chooseInner(Project project, FileChooserDescriptor descriptor) {
        VirtualFile[] vfs = null;
        // With no project there is no base folder to start from, so the dialog gets no file to
        // preselect.
        if (project == null) {
            vfs = FileChooser.chooseFiles(descriptor, project, null);
        } else {
            File projectFile = new File(project.getBasePath());
            // The base path is refreshed into the virtual file system so it can be preselected; if
            // it is not found the value is null and nothing is preselected.
            VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(projectFile);
            vfs = FileChooser.chooseFiles(descriptor, project, virtualFile);
        }
        // Null or deleted entries are dropped before their paths are read.
        return Arrays.stream(vfs)
                .filter(vf -> vf != null && vf.exists())
                .map(VirtualFile::getPath)
                .map(s -> {
                    // Virtual file paths use forward slashes, so on Windows, where the separator
                    // is a backslash, "C:/work/a.txt" becomes "C:\work\a.txt".
                    if ("\\".equals(File.separator)) {
                        return s.replace("/","\\");
                    } else {
                        return s;
                    }
                })
                .collect(Collectors.toList());
    }

    private static List<String> chooseInner(String dir, FileChooserDescriptor descriptor) {
        VirtualFile[] vfs = null;
        File projectFile = new File(dir);
        // A dir that does not resolve to a virtual file leaves the dialog with no starting
        // selection.
        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(projectFile);
        vfs = FileChooser.chooseFiles(descriptor, null, virtualFile);
        return Arrays.stream(vfs)
                .filter(vf -> vf != null && vf.exists())
                .map(VirtualFile::getPath)
                .map(s -> {
                    if ("\\".equals(File.separator)) {
                        return s.replace("/","\\");
                    } else {
                        return s;
                    }
                })
                .collect(Collectors.toList());
    }


}
