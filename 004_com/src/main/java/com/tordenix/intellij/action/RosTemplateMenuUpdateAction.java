/*
 * Compares a remote template with the local template file open in the editor and, once the user
 * confirms, uploads the local text as the new template body. The action is enabled only for
 * `.json` or `.yaml` files whose names split on `_ID_` into exactly three parts. update() saves
 * the file and stores the project, file, template name, template id and path in fields, and
 * actionPerformed reads those fields. So update must have run for the same file before
 * actionPerformed. actionPerformed fetches the remote body, writes it to a temporary file and
 * shows a diff dialog (remote on the left, local on the right) whose OK button saves the file and
 * sends the update.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.ros.RosService;
import com.tordenix.intellij.core.RDataModel;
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

import org.jetbrains.annotations.NotNull;

public class RosTemplateMenuUpdateAction extends AnAction {
    private Project project;
    private VirtualFile newVirtualFile;
    /**
     * Second `_ID_`-separated segment of the file name, passed as the id to both getTemplate and
     * updateTemplate.
     */
    private String templateId;
    private String templateName;
    private String filePathStr;

    public RosTemplateMenuUpdateAction() {

    }

    @Override
    public void update(AnActionEvent anActionEvent) {
        DataContext dataContext = anActionEvent.getDataContext();
        // These fields are overwritten on every update call, so they describe the last file the
        // menu was evaluated for.
        project = anActionEvent.getProject();
        newVirtualFile = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
        assert newVirtualFile != null;
        // saveFile asserts that the file has a cached document, so this expects the file to be
        // open in an editor.
        saveFile(newVirtualFile);
        String fileContent = PlatformDataKeys.FILE_TEXT.getData(dataContext);
        String fileName = newVirtualFile.getName();
        // template files are named <templateName>_ID_<templateId>_ID_<rest>
        String[] fileNameList = fileName.split("_ID_");
        Presentation presentation = anActionEvent.getPresentation();
        // Example: "web_ID_t-123_ID_x.yaml" splits into ["web", "t-123", "x.yaml"] and gives
        // templateName "web" and templateId "t-123". "web_ID_x.yaml" splits into only two parts
        // and disables the action.
        if (fileNameList.length == 3 && (fileName.endsWith(".json") || fileName.endsWith(".yaml"))) {
            templateName = fileNameList[0];
            templateId = fileNameList[1];
            filePathStr = newVirtualFile.getPath();
            LocalFilePath localFilePath = new LocalFilePath(filePathStr, false);
            String projectName = project.getName();
            String projectPath = project.getBasePath();
        } else {
            presentation.setEnabled(false);
        }
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        String newFileContent = PlatformDataKeys.FILE_TEXT.getData(e.getDataContext());
        DiffContentFactory contentFactory = DiffContentFactory.getInstance();
        RosService serviceSDK = CommonsUtils.serviceSDK();
        // A null service means no account is available, so a dialog is shown and nothing is
        // fetched.
        if (serviceSDK == null) {
            NoAccountDialog noAccountDialog = new NoAccountDialog();
            noAccountDialog.show();
            return;
        }
        Map<String, Object> templateMap = serviceSDK.getTemplate(templateId, null, null);
        // A non-null "Message" entry in the response is treated as an error: it is shown and the
        // diff is not opened.
        if (templateMap.get("Message") != null) {
            ExceptionUtils.showErrorMessage(templateMap.get("Message").toString());
            return;
        }
        Object templateBody = templateMap.get("TemplateBody");
        // A body starting with "{" is treated as JSON and anything else as YAML, so the temporary
        // file gets the matching extension.
        String fileSuffix = templateBody.toString().startsWith("{") ? "json" : "yaml";
        File tempFile;
        try {
            // File.createTempFile rejects prefixes shorter than three characters with
            // IllegalArgumentException, so this needs templateName to be at least three characters
            // long.
            tempFile = File.createTempFile(templateName, "." + fileSuffix);
            try (BufferedWriter bw = Files.newBufferedWriter(tempFile.toPath(), StandardOpenOption.TRUNCATE_EXISTING)) {
                bw.append(templateBody.toString());
                bw.flush();
                // Marking the remote copy read-only keeps it from being edited or saved over from
                // the diff's left side.
                tempFile.setReadOnly();
            } catch (IOException fileE) {
                fileE.printStackTrace();
                ExceptionUtils.showErrorMessage(fileE.getMessage());
            }
            String tempFilePath = tempFile.getAbsolutePath();
            // The file is looked up through the local virtual file system so the diff can show it;
            // the assert expects it to be found.
            VirtualFile oldVirtualFile = LocalFileSystem.getInstance().findFileByPath(tempFilePath);
            assert oldVirtualFile != null;
            DiffContent content1 = contentFactory.create(project, oldVirtualFile);
            DiffContent content2 = contentFactory.create(project, newVirtualFile);
            DialogBuilder builder = new DialogBuilder();
            DiffRequest request =
                new SimpleDiffRequest("Diff Remote Template - " + templateName, content1, content2, "Old Content", "New Content");
            DialogBuilder diffBuilder = new DialogBuilder(project);
            // The panel is tied to the dialog builder and its window, so it lives only as long as
            // the dialog.
            DiffRequestPanel diffPanel = DiffManager.getInstance().createRequestPanel(project, diffBuilder, diffBuilder.getWindow());
            diffPanel.setRequest(request);
            JComponent diffComponent = diffPanel.getComponent();
            diffComponent.setPreferredSize(JBUI.size(1200, 600));
            diffBuilder.setCenterPanel(diffComponent);
            diffBuilder.addOkAction().setText("Update Template");
            diffBuilder.addCancelAction();
            // Saving and then re-reading from disk makes the upload send the latest editor text,
            // including edits made in the diff's right pane. The dialog closes only on success; on
            // failure the message appears in the dialog and it stays open.
            diffBuilder.setOkOperation(() -> {
                try {
                    saveFile(newVirtualFile);
                    String lastFileContent = RosUtils.readTemplate(filePathStr);
                    String content = PlatformDataKeys.FILE_TEXT.getData(e.getDataContext());
                    serviceSDK.updateTemplate(templateId, null, null, lastFileContent);
                    PluginUtils.stat(RDataModel.RecordPoint.ROS_Templates_Update);
                    diffBuilder.getDialogWrapper().close(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    diffBuilder.setErrorText("Tips: " + ex.getMessage());
                }
            });
            // Cancel closes with the same exit code 0 as OK.
            diffBuilder.setCancelOperation(() -> diffBuilder.getDialogWrapper().close(0));
            diffBuilder.setTitle("Diff Remote Template - " + templateName);
            // show() blocks until the dialog closes. Both OK and Cancel close with 0, so the
            // temporary file is deleted either way.
            if (diffBuilder.show() == 0) {
                builder.getDialogWrapper().close(1);
                tempFile.delete();
            }
            builder.setButtonsAlignment(0);
        } catch (IOException fileE) {
            fileE.printStackTrace();
            ExceptionUtils.showErrorMessage(fileE.getMessage());
        }
    }

    /**
     * Writes the editor's cached document for the file to disk so that disk reads match what the
     * user sees.
     */
    public void saveFile(VirtualFile virtualFile) {
        Document document = FileDocumentManager.getInstance().getCachedDocument(virtualFile);
        assert document != null;
        FileDocumentManager.getInstance().saveDocument(document);
    }
}
