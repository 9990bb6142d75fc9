/*
 * Opens a local file in an editor tab and gives it focus. gotoFile resolves the path through
 * LocalFileSystem, guesses the project that owns the file and opens it in that project's editor. A
 * missing file or any exception is only logged, never thrown.
 */
package com.tordenix.intellij.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileEditorUtils {

    private static Logger logger = LogManager.getLogger(FileEditorUtils.class);

    public static void gotoFile(String localFilePath) {
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(new File(localFilePath));
        if (virtualFile == null) {
            logger.error("file is not exist in {}", localFilePath);
            return;
        }
        try {
            FileEditorManager fileEditorManager = FileEditorManager.getInstance(ProjectUtil.guessProjectForFile(virtualFile));
            fileEditorManager.openFile(virtualFile, true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
