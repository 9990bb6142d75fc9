/*
 * Shows how a chat answer's code differs from the code it replaces, as an IntelliJ action.
 * actionPerformed checks the constructor fields and splits filePath into a directory and a file
 * name. When the file exists locally, it hands off to showDiffView; otherwise it builds two
 * in-memory files from sourceContent and content and opens the IDE's standard diff viewer.
 * showDiffView uses createNewFileDiffContent to merge the snippet into the full file text, then
 * opens a DiffEditableWindow with cancel, new-file and accept buttons. Accept overwrites the
 * target document, and new-file writes a sibling file through createNewFile.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.component.DiffEditableWindow;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.DocumentUtils;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.StringUtils;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShowDiffAction extends AnAction {
    private static final Logger log = Logger.getInstance(ShowDiffAction.class);
    Project project;
    /**
     * The snippet being replaced; it may be null, unlike content, ext and filePath, which
     * actionPerformed requires.
     */
    String sourceContent;
    String content;
    String ext;
    String filePath;

    public ShowDiffAction(@NotNull Project project, String sourceContent, String content, String ext, String filePath) {
        super();
        this.project = project;
        this.sourceContent = sourceContent;
        this.content = content;
        this.ext = ext;
        this.filePath = filePath;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // Only sourceContent may be null here; the fallback viewer shows it as empty text.
        if (content == null || ext == null || filePath == null) {
            log.warn("There is no question code to compare.");
            NotificationFactory.showWarnNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
            return;
        }

        VirtualFile targetFile = LocalFileSystem.getInstance().findFileByPath(filePath);
        // For "/a/b/Foo.java" with a "/" separator, index is 4, so path becomes "/a/b" and
        // fileNameExt becomes "Foo.java".
        int index = filePath.lastIndexOf(FileUtil.getFileSeparator(filePath));
        String path = project.getBasePath();
        String fileNameExt = filePath.substring(index + 1);
        // With index -1 (no separator) or 0 (a leading separator), path stays at the project base
        // path, so "Foo.java" is resolved against the project root.
        if (index > 0) {
            log.warn("bad fullPath when show diff:" + filePath);
            path = filePath.substring(0, index);
        }
        // path is still null when the project has no base path; the in-memory viewer is then used
        // even if the file exists.
        if (targetFile != null && targetFile.exists() && path != null) {
            showDiffView(targetFile, sourceContent, content, path, fileNameExt);
            return;
        }

        // 当文件不存在时，使用原diff对比弹窗
        log.warn("target file not exists, use original diff view.");
        // The millisecond suffix keeps temporary names distinct between runs of the action.
        String questionTmpFileName = "question_" + System.currentTimeMillis() + ".temp";
        String answerTmpFileName = "answer_" + System.currentTimeMillis() + ".temp";
        // Unknown extensions fall back to plain text so the diff viewer still gets a usable file
        // type; the casts below hold because the registry returns a FileType.
        Object fileTypeByExtension = FileTypeRegistry.getInstance().getFileTypeByExtension(ext);
        if (fileTypeByExtension instanceof UnknownFileType) {
            fileTypeByExtension = FileTypes.PLAIN_TEXT;
        }

        // A null snippet gives an empty left side, so the whole answer shows as added.
        String beforeContent = sourceContent != null ? sourceContent : "";
        VirtualFile beforeFile = FileUtil.buildVirtualFile(questionTmpFileName, (FileType) fileTypeByExtension, beforeContent, false);
        VirtualFile afterFile = FileUtil.buildVirtualFile(answerTmpFileName, (FileType) fileTypeByExtension, content, false);

        // 使用IDEA的Diff工具显示差异
        DiffContentFactory diffContentFactory = DiffContentFactory.getInstance();
        DiffContent beforeChangeContent = diffContentFactory.create(project, beforeFile);
        DiffContent afterChangeContent = diffContentFactory.create(project, afterFile);
        SimpleDiffRequest diffRequest = new SimpleDiffRequest("File Comparison", beforeChangeContent, afterChangeContent, "Before Change", "After Change");
        DiffManager.getInstance().showDiff(project, diffRequest);
    }

    private void showDiffView(VirtualFile targetFile, String sourceContent, String content, String path, String fileNameExt) {
        List<DiffEditableWindow.DiffButtonAction> buttonActions = new ArrayList<>();
        String finalFileNameWithExt = fileNameExt;
        // The answer is re-indented against the original snippet before it is merged into the
        // file.
        content = StringUtils.makeIndentationConsistent(sourceContent, content);
        // This is the whole target file with the snippet swapped in; finalFileContent lets the
        // new-file button capture it.
        String fileContent = createNewFileDiffContent(targetFile, sourceContent, content);
        String finalFileContent = fileContent;
        buttonActions.add(new DiffEditableWindow.DiffCancelAction(CosyBundle.message("chat.diffview.button.cancel")));
        buttonActions.add(new DiffEditableWindow.DiffButtonAction(CosyBundle.message("chat.diffview.button.newfile")) {
            @Override
            public void doAction() {
                // If the directory is neither in the VFS nor on disk, it is created, then
                // refreshed so the VFS can return it. If creation fails, the error is only logged
                // and directory stays null.
                VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(path);
                if (directory == null) {
                    Path dirPath = Paths.get(path);
                    // 文件夹不存在则创建
                    if (!Files.exists(dirPath)) {
                        try {
                            Path newPath = Files.createDirectories(dirPath);
                            directory = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(newPath);

                        } catch (IOException e) {
                            log.error(String.format("Cannot create path %s caused by %s", path, e.getMessage()));
                        }
                    }
                }
                String newFileName = finalFileNameWithExt;
                VirtualFile targetFile = LocalFileSystem.getInstance().findFileByPath(path + FileUtil.getFileSeparator(path)+finalFileNameWithExt);
                // If the name is taken, a timestamp is inserted before the ext field's extension:
                // "Foo.java" with ext "java" becomes "Foo_<millis>.java". A name without a dot is
                // used whole as the base.
                if (targetFile != null && targetFile.exists()) {
                    int idx = finalFileNameWithExt.lastIndexOf(".");
                    String fileName = finalFileNameWithExt;
                    // 截取文件名前部分
                    if (idx > -1) {
                        fileName = finalFileNameWithExt.substring(0, idx);
                    }
                    newFileName = String.format("%s_%d.%s", fileName, System.currentTimeMillis(), ext);
                }
                // Writes the merged text computed before the dialog opened.
                createNewFile(directory, newFileName, finalFileContent);
            }
        });
        buttonActions.add(new DiffEditableWindow.DiffAcceptAction(CosyBundle.message("chat.diffview.button.accept")) {
            @Override
            public void doAccept(String content) {
                // 写入到当前文件
                WriteCommandAction.runWriteCommandAction(project, () -> {
                    // Runs inside a write command, as the IDE requires for document changes. The
                    // whole document text is replaced by the content the window passes in, after
                    // DocumentUtils.filterDocumentSlashR; without a document nothing changes.
                    Document document = FileDocumentManager.getInstance().getDocument(targetFile);
                    if (document != null) {
                        String textToInsert = DocumentUtils.filterDocumentSlashR(document, content);
                        document.setText(textToInsert);
                    }
                });
            }
        });
        DiffEditableWindow dialog = new DiffEditableWindow(project, targetFile, fileContent, buttonActions);
        dialog.setTitle(CosyBundle.message("chat.diffview.label.title"));
        dialog.show();
    }

    /**
     * Only the first match is replaced: for file "a\nb\nc", snippet "b" and content "B", the
     * result is "a\nB\nc". If the snippet is absent, content is appended after a newline.
     */
    private String createNewFileDiffContent(VirtualFile targetFile, String sourceContent, String content) {
        if (targetFile != null && targetFile.exists()) {
            Document document = FileDocumentManager.getInstance().getDocument(targetFile);
            if (document != null) {
                String originalFileContent = document.getText();
                if (originalFileContent.contains(sourceContent)) {
                    log.info("Found original content snippet, replace with new diff content.");
                    return StringUtils.replaceFirst(originalFileContent, sourceContent, content);
                } else {
                    log.info("Cannot find original content snippet, append new diff content to the end of original file content.");
                    return String.format("%s\n%s", originalFileContent, content);
                }
            } else {
                log.warn("Cannot get document from " + targetFile.getName());
            }
        } else {
            log.warn("Target file not exists, use diff snippet instead.");
        }
        // Reached when the file or its document is unavailable; the dialog then shows only the
        // snippet.
        return content;
    }

    /**
     * Creates the file inside a write command, fills its document and opens it without moving
     * focus. An IOException is rethrown unchecked from inside the command.
     */
    private void createNewFile(VirtualFile directory, String newFileName, String fileContent) {
        WriteCommandAction.runWriteCommandAction(project, () -> {
            try {
                VirtualFile file = directory.createChildData(this, newFileName);
                Document document = FileDocumentManager.getInstance().getDocument(file);
                if (document != null) {
                    String textToInsert = DocumentUtils.filterDocumentSlashR(document, fileContent);
                    document.setText(textToInsert);
                }
                //打开文件
                FileEditorManager.getInstance(project).openFile(file, false, true);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });

    }
}
