/*
 * Opens the service diagnosis editor for what the user right-clicked. Only Java source files and
 * XML files are accepted. In a Java file the selected PSI element must also be a field. After the
 * editor closes, a usage statistic is recorded whatever the user chose.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.runner.edas.diagnosis.EdasDiagnosisEditor;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFieldImpl;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;

/**
 * EDAS 诊断服务接口
 */
public class EdasDiagnosisAction extends BaseAction {

    @Override
    public void actionPerformed(AnActionEvent e) {

        // 选中元素
        Object data = e.getData(LangDataKeys.PSI_ELEMENT);
        // The cast succeeds even when no element is selected; data is then null, which the
        // Java-file branch below checks for.
        PsiElement selectedNode = (PsiElement)data;
        PsiFile selectedFile = e.getData(LangDataKeys.PSI_FILE);

        // 过滤不合法的选择文件
        if (!selectedFile.getClass().equals(PsiJavaFileImpl.class) && !selectedFile.getClass().equals(XmlFileImpl.class)) {
            Messages.showErrorDialog("请选择java文件或者xml配置文件", "ERROR");
            return;
        }

        if (selectedFile.getClass().equals(PsiJavaFileImpl.class)) {
            // XML files skip this check, so the editor can receive a null or non-field element for
            // them.
            if (selectedNode == null || !selectedNode.getClass().equals(PsiFieldImpl.class)) {
                Messages.showErrorDialog("请选择带服务注解的field域属性后右击", "ERROR");
                return;
            }
        }

        EdasDiagnosisEditor editor = new EdasDiagnosisEditor(selectedNode, selectedFile, e.getProject());
        // The dialog result is ignored, so the statistic below counts cancelled dialogs as well as
        // confirmed ones.
        editor.showAndGet();
        PluginUtils.stat(RDataModel.RecordPoint.Microservice_Diagnostic);
    }

}
