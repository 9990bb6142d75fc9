/*
 * Opens the EDAS microservice diagnosis dialog for the selected code element. It accepts only Java
 * or XML files, checked by their exact implementation class. For Java files it also requires a
 * selected field. If a check fails, it shows an error dialog and stops. After the dialog closes, a
 * diagnosis usage event is recorded.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.runner.edas.diagnosis.EdasDiagnosisEditor;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.PsiFieldImpl;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;

/**
 * EDAS 微服务诊断
 */
public class EdasDiagnosisAction extends BaseAction {
    @Override
    public void actionPerformed(AnActionEvent anActionEvent) {
        PsiElement psiElement = anActionEvent.getData(LangDataKeys.PSI_ELEMENT);
        PsiFile psiFile = anActionEvent.getData(LangDataKeys.PSI_FILE);

        // The check uses exact class equality rather than instanceof, so subclasses of these PSI
        // file classes are rejected too.
        if (!psiFile.getClass().equals(PsiJavaFileImpl.class) && !psiFile.getClass().equals(XmlFileImpl.class)) {
            Messages.showErrorDialog("请选择java文件或者xml配置文件", "ERROR");
            return;
        }
        if (psiFile.getClass().equals(PsiJavaFileImpl.class)) {
            // Only Java files need a field; for an XML file psiElement may be null and is passed
            // to the editor as is.
            if (psiElement == null || !psiElement.getClass().equals(PsiFieldImpl.class)) {
                Messages.showErrorDialog("请选择带服务注解的field域属性后右击", "ERROR");
                return;
            }
        }
        EdasDiagnosisEditor diagnosisEditor = new EdasDiagnosisEditor(psiElement, psiFile, anActionEvent.getProject());
        // showAndGet blocks until the dialog closes, and its result is ignored, so the stat below
        // is recorded whether the user confirms or cancels.
        diagnosisEditor.showAndGet();
       //埋点（诊断）
        PluginUtils.stat(EventTypeEnum.Microservice_Diagnostic);
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
