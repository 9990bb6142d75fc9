/*
 * Writes generated text into a new file, usually beside the file in the selected editor, and opens
 * that file. actionPerformed works out a directory, a base name and an extension from the optional
 * filePath, the selected file and the project base path. If the chosen name is free, createNewFile
 * writes the text. If the name is taken, a timestamp suffix is added. For a Java test case whose
 * name is taken, showNewFileDiff instead offers to merge into the existing file. Both write paths
 * run inside write command actions, and actionPerformed may rewrite the content and ext fields
 * before either one runs.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.qoder.service.MergeFileService;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.component.DiffEditableWindow;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Built for a single run: the content and ext fields are rewritten during actionPerformed, so
 * invoking the same instance again starts from those changed values.
 */
public class NewFileAction extends AnAction {
    private static final Logger LOGGER = Logger.getInstance(NewFileAction.class);
    Project project;
    /**
     * May gain a copied package line in actionPerformed; createNewFile writes whatever this holds
     * when it runs.
     */
    String content;
    boolean isTestcase;
    String ext;
    String filePath;

    public NewFileAction(@NotNull Project project, String content, boolean isTestcase, String ext, String filePath) {
        super();
        this.project = project;
        this.content = content;
        this.isTestcase = isTestcase;
        this.ext = ext;
        this.filePath = filePath;
    }

    /**
     * Starts from the project base path as the directory and a temporary name; only a selected
     * editor with a file can change the directory. With no selected file, a given filePath sets
     * just the name, and the file goes into the base path.
     */
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        FileEditor selectionEditor = FileEditorManager.getInstance(this.project).getSelectedEditor();
        String path = this.project.getBasePath();
        String separator = FileUtil.getFileSeparator(path);
        LOGGER.info("Creating file, project.getBasePath()=" + path + ", separator=" + separator + ", filePath=" + this.filePath + ", ext=" + this.ext);
        String fullPath = null;
        // Fallback name, for example tempfile_ followed by the current millisecond count, used
        // when neither filePath nor the selected file supplies a name.
        String fileName = "tempfile_" + System.currentTimeMillis();
        if (this.filePath != null) {
            // For filePath /a/b/Foo.java this gives Foo.java and then Foo; when no separator is
            // found, lastIndexOf returns -1, so the whole string is kept.
            String fileNameWithExt = this.filePath.substring(this.filePath.lastIndexOf(FileUtil.getFileSeparator(this.filePath)) + 1);
            int dotIndex = fileNameWithExt.lastIndexOf(".");
            fileName = dotIndex >= 0 ? fileNameWithExt.substring(0, dotIndex) : fileNameWithExt;
            fullPath = this.filePath;
        }

        if (selectionEditor != null && selectionEditor.getFile() != null) {
            if (fullPath == null) {
                fullPath = selectionEditor.getFile().getPresentableUrl();
            }

            if (StringUtils.isNotBlank(fullPath)) {
                separator = FileUtil.getFileSeparator(fullPath);
                // Strips the last segment, so /a/b/Foo.java yields the directory /a/b.
                int sepIndex = fullPath.lastIndexOf(separator);
                // With no separator the path cannot be split, so the parent from java.io.File is
                // used, or else the raw path itself.
                if (sepIndex < 0) {
                    LOGGER.warn("bad fullPath:" + fullPath);
                    File dir = (new File(fullPath)).getParentFile();
                    if (dir != null) {
                        path = dir.getAbsolutePath();
                    } else {
                        path = fullPath;
                    }
                } else {
                    path = fullPath.substring(0, sepIndex);
                }

                String selectionFileExt = selectionEditor.getFile().getExtension();
                // An empty or blank extension takes the selected file's extension, so the new file
                // matches the open one.
                if (StringUtils.isBlank(this.ext)) {
                    this.ext = selectionFileExt;
                }

                fileName = FileUtil.generateFileNameWhenNewFile(this.ext, this.content, fullPath, fileName, separator, this.isTestcase);
                // Only for java or go, and only when the target extension equals the selected
                // file's extension, is the directory adjusted and the package line considered.
                if (("java".equals(this.ext) || "go".equals(this.ext)) && this.ext.equals(selectionFileExt)) {
                    try {
                        String fileContent = new String(selectionEditor.getFile().contentsToByteArray());
                        path = FileUtil.generatePathWhenNewFile(this.ext, path, this.isTestcase);
                        // reuse the package declaration of the selected file
                        String firstLine = fileContent.split("\n", 2)[0];
                        // Only the first line is examined, so a header comment above the package
                        // line means nothing is copied; the check on content avoids adding a
                        // second package line.
                        if (firstLine.startsWith("package ") && !this.content.trim().startsWith("package ")) {
                            this.content = firstLine + "\n\n" + this.content;
                        }
                    } catch (IOException e) {
                        LOGGER.warn("Cannot get file content when new file for the selected file: " + path);
                    }
                }

                if (this.ext == null) {
                    this.ext = selectionFileExt;
                }
            }
        }

        // Reached when the project has no base path and no selected file supplied one; the user is
        // asked to select code instead.
        if (path == null) {
            LOGGER.warn("Cannot find path when new file");
            NotificationFactory.showInfoNotification(this.project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
        } else {
            VirtualFile directory = FileUtil.getDirectoryVirtualFileByPath(path);
            // A path that does not resolve to an existing directory ends the action without any
            // message.
            if (directory != null && directory.isDirectory()) {
                String fileNameExt = String.format("%s.%s", fileName, this.ext);
                VirtualFile targetFile = LocalFileSystem.getInstance().findFileByPath(path + FileUtil.getFileSeparator(path) + fileNameExt);
                // A name clash becomes name_millis.ext, for example Foo.java becomes
                // Foo_1234.java, keeping the existing file intact.
                if (targetFile != null && targetFile.exists()) {
                    fileNameExt = String.format("%s_%d.%s", fileName, System.currentTimeMillis(), this.ext);
                    // The return skips createNewFile; the diff window's buttons decide what gets
                    // written.
                    if (this.isTestcase && "java".equalsIgnoreCase(this.ext)) {
                        this.showNewFileDiff(targetFile, this.content, directory, fileNameExt);
                        return;
                    }
                }
                this.createNewFile(directory, fileNameExt);
            }
        }
    }

    /**
     * The window offers three buttons. Cancel does nothing. New file creates the timestamped file
     * from this.content, not the merged text. Accept replaces the existing file's whole text with
     * the text the window hands back.
     */
    private void showNewFileDiff(VirtualFile targetFile, String content, VirtualFile directory, String newFileName) {
        List<DiffEditableWindow.DiffButtonAction> buttonActions = new ArrayList<>();
        buttonActions.add(new DiffEditableWindow.DiffCancelAction(CosyBundle.message("chat.diffview.button.cancel")));
        buttonActions.add(new DiffEditableWindow.DiffButtonAction(CosyBundle.message("chat.diffview.button.newfile")) {
            public void doAction() {
                NewFileAction.this.createNewFile(directory, newFileName);
            }
        });
        // Must run before the window is built, because the window shows this merged text; the
        // new-file button still uses the unmerged field.
        content = MergeFileService.getInstance().mergeFileContent(this.project, targetFile, content);
        buttonActions.add(new DiffEditableWindow.DiffAcceptAction(CosyBundle.message("chat.diffview.button.accept")) {
            public void doAccept(String content) {
                WriteCommandAction.runWriteCommandAction(NewFileAction.this.project, () -> {
                    Document document = FileDocumentManager.getInstance().getDocument(targetFile);
                    if (document != null) {
                        // The accepted text is passed through DocumentUtils.filterDocumentSlashR
                        // for this document before it replaces the full text; a file with no
                        // document is left unchanged.
                        String textToInsert = DocumentUtils.filterDocumentSlashR(document, content);
                        document.setText(textToInsert);
                    }

                });
            }
        });
        DiffEditableWindow dialog = new DiffEditableWindow(this.project, targetFile, content, buttonActions);
        dialog.setTitle(CosyBundle.message("chat.diffview.label.title"));
        dialog.show();
    }

    /**
     * All changes happen inside one write command. An IOException from createChildData, for
     * example when the name already exists, is rethrown unchecked. The new file is opened without
     * taking focus, reusing an open editor if there is one.
     */
    private void createNewFile(VirtualFile directory, String newFileName) {
        WriteCommandAction.runWriteCommandAction(this.project, () -> {
            try {
                // this refers to the action instance, which is passed as the requestor of the file
                // creation.
                VirtualFile file = directory.createChildData(this, newFileName);
                Document document = FileDocumentManager.getInstance().getDocument(file);
                if (document != null) {
                    String textToInsert = DocumentUtils.filterDocumentSlashR(document, this.content);
                    document.setText(textToInsert);
                }

                FileEditorManager.getInstance(this.project).openFile(file, false, true);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        });
    }
}
