/*
 * Forwards file-system changes to the Cosy language server as LSP notifications. A content change
 * on a writable text file becomes a didSave. A rename becomes a didRenameFiles with the old and
 * new paths. Both are queued through ThreadUtil.executeIndex. Both first resolve the owning
 * project, drop files that FileUtil marks as ignored for indexing, and log any failure instead of
 * throwing it.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;

import java.io.File;
import java.util.Collections;

import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.FileRename;
import org.eclipse.lsp4j.RenameFilesParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.jetbrains.annotations.NotNull;

/**
 * file index listener
 *
 */
public class CosyVirtualFileListener extends VirtualFileAdapter {

    private static final Logger log = Logger.getInstance(CosyVirtualFileListener.class);

    @Override
    public void contentsChanged(@NotNull VirtualFileEvent event) {
        VirtualFile file = event.getFile();
        log.debug("contentsChanged: " + file.getPath());
        // Binary, read-only and invalid files are filtered out here, before any work is queued.
        if (file.getFileType().isBinary() || !file.isWritable() || !file.isValid()) {
            return;
        }
        // The save notification is built later on the index executor, so the listener callback
        // itself stays quick.
        ThreadUtil.executeIndex(() -> {
            log.debug("File saved: " + file.getPath());
            triggerSaveEvent(file);
        });
    }

    @Override
    public void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
        // Only renames are handled. Other property changes, or a rename whose old value is not a
        // String, return at once.
        if (!VirtualFile.PROP_NAME.equals(event.getPropertyName()) || !(event.getOldValue() instanceof String)) {
            return;
        }
        ThreadUtil.executeIndex(() -> {
            try {
                Project project = ProjectLocator.getInstance().guessProjectForFile(event.getFile());
                // Nothing is sent when the file belongs to no known project or when Cosy is not
                // available for it.
                if (project == null || !Cosy.INSTANCE.checkCosy(project)) {
                    return;
                }
                if (FileUtil.isIgnoreIndexFile(project, event.getFile())) {
                    log.debug("ignore rename index file:" + event.getFile().getPath());
                    return;
                }
                RenameFilesParams params = new RenameFilesParams();
                FileRename fileRename = new FileRename();
                // The old path is rebuilt from the new file's parent directory plus the old name.
                // For example, /a/b/New.java renamed from Old.java gives /a/b/Old.java.
                File fileDir = new File(event.getFile().getPresentableUrl()).getParentFile();
                fileRename.setOldUri(new File(fileDir, (String) event.getOldValue()).getAbsolutePath());
                fileRename.setNewUri(event.getFile().getPresentableUrl());
                params.setFiles(Collections.singletonList(fileRename));

                // Skips the notification when the new path is missing or equals the rebuilt old
                // path, so a rename to the same name sends nothing.
                if (fileRename.getNewUri() == null || fileRename.getNewUri().equals(fileRename.getOldUri())) {
                    return;
                }
                log.debug("File renamed from: " + event.getOldValue() + " to: " + event.getFile().getPresentableUrl());
                Cosy.INSTANCE.getLanguageService(project).getServer().getWorkspaceService().didRenameFiles(params);
            } catch (Throwable e) {
                log.warn("Encountered error when move file:" + event, e);
            }
        });
    }

    /**
     * Triggers a save event for the specified file.
     *
     * @param file File whose save event is to be triggered,not null
     */
    private void triggerSaveEvent(VirtualFile file) {
        try {
            // Runs on the index executor. If no project owns the file yet, the save is only logged
            // and dropped.
            Project project = ProjectLocator.getInstance().guessProjectForFile(file);
            if (project == null) {
                log.warn("ignore save event:" + file.getPath() + ", project not ready.");
                return;
            }
            if (FileUtil.isIgnoreIndexFile(project, file)) {
                log.debug("ignore save index file:" + file.getPath());
                return;
            }
            // Here the Cosy check is called with an extra false argument, unlike the one-argument
            // check in the rename path.
            if (Cosy.INSTANCE.checkCosy(project, false)) {
                DidSaveTextDocumentParams params = new DidSaveTextDocumentParams();
                // The document is identified by the file's presentable URL, the same form the
                // rename path uses for its new location.
                TextDocumentIdentifier textDocument = new TextDocumentIdentifier(file.getPresentableUrl());
                params.setTextDocument(textDocument);
                Cosy.INSTANCE.getLanguageService(project).getServer().getTextDocumentService().didSave(params);
            }
        } catch (Throwable e) {
            log.warn("Encountered error when save file:" + file, e);
        }
    }
}
