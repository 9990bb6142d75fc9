/*
 * Compares a local ROS template file with the copy stored remotely and, once the user confirms,
 * uploads the local text as the new template body. update runs first: it saves the selected file,
 * checks its name, and stores the project, file, template id, template name and path in fields.
 * actionPerformed reads those fields, fetches the remote body through RosService, writes it to a
 * read-only temp file and shows both sides in a diff dialog. The dialog's OK button saves the file
 * again and sends its text with updateTemplate.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.ros.RosService;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.ros.RosUtils;
import com.tordenix.intellij.project.ros.utils.CommonsUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffManager;
import com.intellij.diff.DiffRequestPanel;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vcs.LocalFilePath;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.JBUI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class RosTemplateMenuUpdateAction extends AnAction {
    /**
     * Every update call overwrites project and newVirtualFile, but templateName, templateId and
     * filePathStr change only when the file name passes the check. actionPerformed and the OK
     * callback read whatever the last matching update stored.
     */
    private Project project;

    private VirtualFile newVirtualFile;

    private String templateId;

    private String templateName;

    private String filePathStr;

    @Override
    public void update(AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        this.project = e.getProject();
        this.newVirtualFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE);
        assert newVirtualFile != null;
        // 未保存的先保存到磁盘进行diff
        saveFile(newVirtualFile);
        String content = dataContext.getData(PlatformDataKeys.FILE_TEXT);

        String fileName = newVirtualFile.getName();
        // A valid name splits into exactly three parts on "_ID_". For example,
        // "web_ID_abc123_ID_v1.json" gives "web", "abc123" and "v1.json", so templateName becomes
        // "web" and templateId becomes "abc123".
        String[] fileNameList = fileName.split("_ID_");

        Presentation action = e.getPresentation();
        // Names with any other part count, or not ending in .json or .yaml, disable the action and
        // keep the template fields from the previous update.
        if (fileNameList.length != 3 || !(fileName.endsWith(".json") || fileName.endsWith(".yaml"))) {
            action.setEnabled(false);
            return;
        }
        templateName = fileNameList[0];
        templateId = fileNameList[1];
        filePathStr = newVirtualFile.getPath();
        LocalFilePath file = new LocalFilePath(filePathStr, false);
        String projectId = project.getName();
        String projectPathPrefix = project.getBasePath();
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        DataContext dataContext = e.getDataContext();
        String content = dataContext.getData(PlatformDataKeys.FILE_TEXT);
        DiffContentFactory diffContentFactory = DiffContentFactory.getInstance();

        // A null SDK is treated as having no account set up, so the no-account dialog is shown
        // instead of the diff.
        RosService serviceSDK = CommonsUtils.serviceSDK();
        if (serviceSDK == null) {
            NoAccountDialog dialog = new NoAccountDialog();
            dialog.show();
            return;
        }
        Map<String, Object> templateMap = serviceSDK.getTemplate(this.templateId, null, null);
        // A Message entry in the response is treated as an error. It is shown to the user and no
        // diff is built.
        if (templateMap.get("Message") != null) {
            ExceptionUtils.showErrorMessage(templateMap.get("Message").toString());
            return;
        }
        Object templateBody = templateMap.get("TemplateBody");

        String suffix;
        // The temp file's extension follows the remote body's format: text starting with "{" gets
        // .json, and anything else gets .yaml.
        if (templateBody.toString().startsWith("{")) {
            suffix = "json";
        } else {
            suffix = "yaml";
        }
        try {
            // templateName is the temp file prefix, and createTempFile throws
            // IllegalArgumentException for a prefix shorter than three characters. That exception
            // is not caught by either IOException handler.
            File tempFile = File.createTempFile(templateName, "." + suffix);
            // createTempFile has already made the file, so TRUNCATE_EXISTING is enough to open it
            // for writing. After the write it is marked read-only on disk.
            try (BufferedWriter writer = Files.newBufferedWriter(tempFile.toPath(), StandardOpenOption.TRUNCATE_EXISTING)) {
                writer.append(templateBody.toString());
                writer.flush();
                tempFile.setReadOnly();
            } catch (IOException ioException) {
                ioException.printStackTrace();
                ExceptionUtils.showErrorMessage(ioException.getMessage());
            }
            String tempFilePath = tempFile.getAbsolutePath();
            // The temp file is looked up through the local file system so it can be the old,
            // remote side of the diff, while the selected editor file is the new side.
            VirtualFile oldVirtualFile = LocalFileSystem.getInstance().findFileByPath(tempFilePath);
            assert oldVirtualFile != null;
            DiffContent oldContent = diffContentFactory.create(project, oldVirtualFile);
            DiffContent newContent = diffContentFactory.create(project, newVirtualFile);
            final DialogBuilder builder = new DialogBuilder();

            DiffRequest diffRequest = new SimpleDiffRequest(
                    "Diff Remote Template - " + templateName, oldContent, newContent, "Old Content", "New Content");
            // This builder is the parent and window of the diff panel, and it is the dialog that
            // is actually shown.
            final DialogBuilder diffDialog = new DialogBuilder(project);
            DiffRequestPanel diffPanel = DiffManager.getInstance()
                    .createRequestPanel(project, diffDialog, diffDialog.getWindow());
            diffPanel.setRequest(diffRequest);

            final JComponent component = diffPanel.getComponent();
            component.setPreferredSize(JBUI.size(1200, 600));
            diffDialog.setCenterPanel(component);
            diffDialog.addOkAction().setText("Update Template");
            diffDialog.addCancelAction();

            // The OK handler saves again so edits made in the diff view reach disk. The text read
            // back from filePathStr is what updateTemplate sends.
            diffDialog.setOkOperation(() -> {
                try {
                    // 文件保存并读取文档内容用于 API 调用更新
                    saveFile(newVirtualFile);
                    String lastFileContent = RosUtils.readTemplate(this.filePathStr);
                    String content1 = dataContext.getData(PlatformDataKeys.FILE_TEXT);
                    serviceSDK.updateTemplate(this.templateId, null, null, lastFileContent);
                    // 统计
                    PluginUtils.stat(EventTypeEnum.ROS_Templates_Update);
                    diffDialog.getDialogWrapper().close(DialogWrapper.OK_EXIT_CODE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    diffDialog.setErrorText("Tips: " + exception.getMessage());
                }
            });

            // Cancel also closes with OK_EXIT_CODE, not CANCEL_EXIT_CODE.
            diffDialog.setCancelOperation(() -> {
                diffDialog.getDialogWrapper().close(DialogWrapper.OK_EXIT_CODE);
            });

            diffDialog.setTitle("Diff Remote Template - " + templateName);
            int exitCode = diffDialog.show();
            // DialogWrapper.OK_EXIT_CODE is 0, and both buttons close the dialog with it, so the
            // temp file is deleted after either button.
            if (exitCode == 0) {
                builder.getDialogWrapper().close(DialogWrapper.CANCEL_EXIT_CODE);
                tempFile.delete();
            }
            builder.setButtonsAlignment(SwingConstants.CENTER);
        } catch (IOException ioException) {
            ioException.printStackTrace();
            ExceptionUtils.showErrorMessage(ioException.getMessage());
        }
    }

    /**
     * Writes the file's in-memory document to disk so later reads see unsaved edits. The assert
     * expects the document to be loaded, because getCachedDocument returns null otherwise.
     */
    public void saveFile(VirtualFile virtualFile) {
        Document document = FileDocumentManager.getInstance().getCachedDocument(virtualFile);
        assert document != null;
        FileDocumentManager.getInstance().saveDocument(document);
    }
}
