/*
 * Forwards file system changes in this listener's own project to the Cosy language server as LSP
 * workspace and document notifications. Deletions are picked up in before(), while the file is
 * still in the virtual file system, and moves and creations in after(). Each handler first
 * resolves the project through getProject, then drops files that FileUtil.isIgnoreIndexFile flags,
 * then queues a runnable on ThreadUtil.executeIndex that sends the notification. Each handler
 * catches and logs its own failures, so one bad event does not stop the rest of the batch from
 * being handled.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.lsp4j.DeleteFilesParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.FileDelete;
import org.eclipse.lsp4j.FileRename;
import org.eclipse.lsp4j.RenameFilesParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

public class CosyBulkFileListener implements BulkFileListener {

    private static final Logger log = Logger.getInstance(CosyBulkFileListener.class);

    /**
     * The project this listener was built for; events whose file resolves to any other project are
     * ignored.
     */
    private final Project project;

    public CosyBulkFileListener(Project project) {
        this.project = project;
    }

    @Override
    public void before(@NotNull List<? extends VFileEvent> events) {
        for (VFileEvent event : events) {
            // Deletes are handled before the change is applied, so the file and its presentable
            // URL can still be read.
            if (event instanceof VFileDeleteEvent) {
                doDeleteFile((VFileDeleteEvent) event);
            }
        }
    }

    @Override
    public void after(@NotNull List<? extends VFileEvent> events) {
        for (VFileEvent event : events) {
            // Moves and creations are handled after the change, once the file exists at its new
            // location.
            if (event instanceof VFileMoveEvent) {
                doMoveFile((VFileMoveEvent) event);
            } else if (event instanceof VFileCreateEvent) {
                didCreateFile((VFileCreateEvent) event);
            }
        }
    }

    /**
     * A new file is reported as a didSave, not a create notification, with its presentable URL as
     * the document identifier.
     */
    private void didCreateFile(VFileCreateEvent event) {
        try {
            Project project = getProject(event.getFile());
            if (project == null) {
                return;
            }

            VirtualFile file = event.getFile();
            if (FileUtil.isIgnoreIndexFile(project, file)) {
                log.debug("ignore save index file:" + file);
                return;
            }

            // The runnable keeps the resolved project and file and runs later on the index
            // executor, not on the event thread.
            Runnable runnable = () -> {
                log.info("Create file:" + event);
                DidSaveTextDocumentParams params = new DidSaveTextDocumentParams();
                TextDocumentIdentifier textDocument = new TextDocumentIdentifier(file.getPresentableUrl());
                params.setTextDocument(textDocument);
                Cosy.INSTANCE.getLanguageService(project).getServer().getTextDocumentService().didSave(params);
            };

            ThreadUtil.executeIndex(runnable);
        } catch (Throwable e) {
            log.warn("Encountered error when save file:" + event, e);
        }
    }

    private void doDeleteFile(VFileDeleteEvent event) {
        try {
            Project project = getProject(event.getFile());
            if (project == null) {
                return;
            }

            if (FileUtil.isIgnoreIndexFile(project, event.getFile())) {
                log.debug("ignore delete index file:" + event.getFile().getPresentableUrl());
                return;
            }

            Runnable runnable = () -> {
                log.info("Delete file:" + event);
                DeleteFilesParams params = new DeleteFilesParams();
                // Each event sends its own single-entry list, so a batch of N deletes produces N
                // separate didDeleteFiles calls.
                params.setFiles(Collections.singletonList(new FileDelete(event.getFile().getPresentableUrl())));
                Cosy.INSTANCE.getLanguageService(project).getServer().getWorkspaceService().didDeleteFiles(params);
            };

            ThreadUtil.executeIndex(runnable);
        } catch (Throwable e) {
            log.warn("Encountered error when delete file:" + event, e);
        }
    }

    private void doMoveFile(VFileMoveEvent event) {
        try {
            Project project = getProject(event.getFile());
            if (project == null) {
                return;
            }
            // A move whose old and new parents have the same presentable path sends nothing.
            if (event.getOldParent().getPresentableUrl().equals(event.getNewParent().getPresentableUrl())) {
                return;
            }
            String fileName = event.getFile().getName();
            // After the move the file sits under the new parent, so it is looked up there by name
            // for the ignore check.
            VirtualFile newFile = event.getNewParent().findFileByRelativePath(fileName);
            if (FileUtil.isIgnoreIndexFile(project, newFile)) {
                log.debug("ignore move index file:" + event.getOldParent().getPresentableUrl() + " to:" + event.getNewParent().getPresentableUrl());
                return;
            }

            Runnable runnable = () -> {
                log.info("Move file:" + event);
                RenameFilesParams params = new RenameFilesParams();
                FileRename fileRename = new FileRename();
                // Both paths are built as absolute file paths from parent path plus name, e.g.
                // /a/src and Foo.java give /a/src/Foo.java, not file: URIs.
                fileRename.setOldUri(new File(event.getOldParent().getPresentableUrl(), fileName).getAbsolutePath());
                fileRename.setNewUri(new File(event.getNewParent().getPresentableUrl(), fileName).getAbsolutePath());
                params.setFiles(Collections.singletonList(fileRename));
                Cosy.INSTANCE.getLanguageService(project).getServer().getWorkspaceService().didRenameFiles(params);
            };

            ThreadUtil.executeIndex(runnable);
        } catch (Throwable e) {
            log.warn("Encountered error when move file:" + event, e);
        }
    }

    private Project getProject(VirtualFile file) {
        try {
            Project project = ProjectLocator.getInstance().guessProjectForFile(file);
            // Returns null when no project is found or its project file path differs from this
            // listener's project, so events for other open projects are dropped.
            if (project == null || !Objects.equals(project.getProjectFilePath(), this.project.getProjectFilePath())) {
                log.debug("ignore event, project not ready.");
                return null;
            }

            // Also drops the event when Cosy.INSTANCE.checkCosy rejects the project.
            if (!Cosy.INSTANCE.checkCosy(project, false)) {
                return null;
            }
            return project;
        } catch (Exception e) {
            log.warn("Encountered error when get project for file:" + file, e);
            return null;
        }
    }

}
