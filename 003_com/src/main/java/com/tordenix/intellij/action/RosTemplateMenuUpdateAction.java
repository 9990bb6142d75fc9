/*
 * Compares a local template file with its remote copy and, after the user confirms, pushes the
 * local text to the remote side. update() recognises eligible files by name and caches the
 * project, file, path, template name and template ID in fields. actionPerformed() relies on those
 * fields, fetches the remote body through RosService and writes it to a read-only temp file. It
 * shows both versions in a diff dialog; on OK it saves the editor document and uploads the file's
 * text with updateTemplate.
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

@SuppressWarnings("ALL")
public class RosTemplateMenuUpdateAction extends AnAction {

    /**
     * These fields are shared state: update() writes them and actionPerformed() reads them, so the
     * action depends on update having run for the same file.
     */
    private Project project;
    private VirtualFile newVirtualFile;
    private String templateId;
    private String templateName;
    private String filePathStr;

    @Override
    public void update(AnActionEvent e) {
        // 获取数据上下文
        DataContext dataContext = e.getDataContext();

        // 获取当前project
        project = e.getProject();

        // 获取VirtualFile
        newVirtualFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE);
        if (newVirtualFile == null) {
            return;
        }
        String fileContent = dataContext.getData(PlatformDataKeys.FILE_TEXT);
        String fileName = newVirtualFile.getName();
        // A name like "web_ID_abc_ID_v1.json" splits into three parts, giving template name "web"
        // and ID "abc". Any other count of "_ID_" markers, or a suffix other than .json or .yaml,
        // disables the action.
        String[] fileNameList = fileName.split("_ID_");
        Presentation action = e.getPresentation();
        if (fileNameList.length != 3 || !(fileName.endsWith(".json") || fileName.endsWith(".yaml"))) {
            action.setEnabled(false);
        } else {
            // 远程模板名字
            templateName = fileNameList[0];
            // 远程模板ID
            templateId = fileNameList[1];
            // The full path is kept so the OK handler can reread the file after saving it.
            filePathStr = newVirtualFile.getPath();
            new LocalFilePath(filePathStr, false);
            project.getName();
            project.getBasePath();
        }
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        String newFileContent = e.getDataContext().getData(PlatformDataKeys.FILE_TEXT);
        DiffContentFactory contentFactory = DiffContentFactory.getInstance();
        // 获取ros服务,检查之前是否已经登陆
        RosService serviceSDK = CommonsUtils.serviceSDK();
        // A null service leads to the no-account dialog, and nothing is fetched.
        if (serviceSDK == null) {
            NoAccountDialog dialog = new NoAccountDialog();
            dialog.show();
            return;
        }
        Map<String, Object> templateMap = serviceSDK.getTemplate(templateId, null, null);

        // A non-null Message entry in the response is shown as an error instead of a diff.
        if (templateMap.get("Message") != null) {
            ExceptionUtils.showErrorMessage(templateMap.get("Message").toString());
            return;
        }

        Object templateBody = templateMap.get("TemplateBody");

        // The remote body decides the temp file suffix: text starting with "{" gets json, anything
        // else yaml.
        String fileSuffix = templateBody.toString().startsWith("{") ? "json" : "yaml";
        try {
            // createTempFile needs a prefix of at least three characters, so a template name
            // shorter than that throws IllegalArgumentException here.
            File tempFile = File.createTempFile(templateName, "." + fileSuffix);
            // TRUNCATE_EXISTING without CREATE works because createTempFile has already made the
            // empty file. The file is set read-only after writing, so the remote side of the diff
            // can't be edited.
            try (BufferedWriter bufferedWriter = Files
                .newBufferedWriter(tempFile.toPath(), StandardOpenOption.TRUNCATE_EXISTING)) {
                bufferedWriter.append(templateBody.toString());
                bufferedWriter.flush();
                tempFile.setReadOnly();
            } catch (IOException fileE) {
                fileE.printStackTrace();
                ExceptionUtils.showErrorMessage(fileE.getMessage());
            }
            String tempFilePath = tempFile.getAbsolutePath();
            // The temp file is looked up through the virtual file system so the diff can wrap it
            // as content.
            VirtualFile oldVirtualFile = LocalFileSystem.getInstance().findFileByPath(tempFilePath);
            assert oldVirtualFile != null;
            DiffContent content1 = contentFactory.create(project, oldVirtualFile);
            DiffContent content2 = contentFactory.create(project, newVirtualFile);

            DialogBuilder builder = new DialogBuilder();
            // The remote copy is the left, "Old Content" side; the local file is the right, "New
            // Content" side.
            DiffRequest request =
                new SimpleDiffRequest("Diff Remote Template - " + templateName, content1, content2, "Old Content",
                    "New Content");

            DialogBuilder diffBuilder = new DialogBuilder(project);
            DiffRequestPanel diffPanel =
                DiffManager.getInstance().createRequestPanel(project, diffBuilder,
                    diffBuilder.getWindow());
            diffPanel.setRequest(request);
            JComponent diffComponent = diffPanel.getComponent();
            diffComponent.setPreferredSize(JBUI.size(1200, 600));
            diffBuilder.setCenterPanel(diffComponent);
            diffBuilder.addOkAction().setText("Update Template");
            diffBuilder.addCancelAction();

            // On OK the local document is saved first, because readTemplate reads from the path on
            // disk and unsaved editor changes are not there yet. The remote template is then
            // replaced and the dialog closed. Any exception keeps the dialog open and shows its
            // message as error text.
            diffBuilder.setOkOperation(() -> {
                try {
                    saveFile(newVirtualFile);
                    String lastFileContent = RosUtils.readTemplate(filePathStr);
                    String content = e.getDataContext().getData(PlatformDataKeys.FILE_TEXT);
                    serviceSDK.updateTemplate(templateId, null, null, lastFileContent);
                    // 统计点
                    PluginUtils.stat(EventTypeEnum.ROS_Templates_Update);
                    diffBuilder.getDialogWrapper().close(DialogWrapper.OK_EXIT_CODE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    diffBuilder.setErrorText("Tips: " + ex.getMessage());
                }
            });
            diffBuilder.setCancelOperation(
                () -> diffBuilder.getDialogWrapper().close(DialogWrapper.OK_EXIT_CODE));
            diffBuilder.setTitle("Diff Remote Template - " + templateName);
            // show() blocks until the dialog closes. Cancel also closes with OK_EXIT_CODE, which
            // is 0, so the temp file is deleted after either button.
            if (diffBuilder.show() == 0) {
                builder.getDialogWrapper().close(DialogWrapper.CANCEL_EXIT_CODE);
                tempFile.delete();
            }
            builder.setButtonsAlignment(SwingConstants.CENTER);
        } catch (IOException fileE) {
            fileE.printStackTrace();
            ExceptionUtils.showErrorMessage(fileE.getMessage());
        }
    }

    /**
     * 项目本地修改的数据，大多都会保存在缓存中而并不在磁盘中，只有点击保存按钮的时候
     * 才会同步到磁盘中。此处就需要通过获取FileDocumentManager来进行手动保存的功能
     *
     * @param virtualFile File
     */
    public void saveFile(VirtualFile virtualFile) {
        // getCachedDocument returns null when no document for the file is loaded, and the assert
        // rules that out before saving.
        Document document = FileDocumentManager.getInstance().getCachedDocument(virtualFile);
        assert document != null;
        FileDocumentManager.getInstance().saveDocument(document);
    }
}
