// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import javax.swing.Icon;

/**
 * New file from a template: asks the name and writes the first kind's template into the selected folder, then opens the file.
 */
public abstract class CreateFileFromTemplateAction extends AnAction {
    protected CreateFileFromTemplateAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    protected abstract void buildDialog(Project project, PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

    protected abstract String getActionName(PsiDirectory directory, String newName, String templateName);

    protected String getDefaultTemplateProperty() {
        return null;
    }

    protected PsiFile createFile(String name, String templateName, PsiDirectory dir) {
        FileTemplate template = FileTemplateManager.getInstance(dir.getProject()).getTemplate(templateName);
        if (template == null) {
            return null;
        }
        try {
            PsiElement created = FileTemplateUtil.createFromTemplate(template, name,
                    FileTemplateManager.getInstance(dir.getProject()).getDefaultProperties(), dir);
            return created instanceof PsiFile ? (PsiFile) created : null;
        } catch (Exception e) {
            Messages.showErrorDialog(dir.getProject(), e.getMessage(), "New File");
            return null;
        }
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        VirtualFile selected = e.getData(CommonDataKeys.VIRTUAL_FILE);
        if (project == null || selected == null) {
            return;
        }
        // The folder comes from the selected file here. The platform takes the directory from the
        // IDE view of the event and lets the user choose one where there are several.
        VirtualFile folder = selected.isDirectory() ? selected : selected.getParent();
        PsiDirectory dir = PsiManager.getInstance(project).findDirectory(folder);
        CreateFileFromTemplateDialog.Builder builder = new CreateFileFromTemplateDialog.Builder();
        buildDialog(project, dir, builder);
        if (builder.templates.isEmpty()) {
            return;
        }
        String name = Messages.showInputDialog(project, "Name", builder.title, null);
        if (name == null || name.isBlank()) {
            return;
        }
        PsiFile file = createFile(name.trim(), builder.templates.get(0), dir);
        if (file != null && file.getVirtualFile() != null) {
            FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), true);
        }
    }
}
