/*
 * Checks the current PSI file and element, opens a diagnosis dialog for them and then records a
 * statistics event. Only Java and XML file implementations pass, and for Java files the selected
 * element must be a field.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.core.EventTypeEnum;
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

public class EdasDiagnosisAction extends BaseAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
        PsiElement psiElement = e.getData(LangDataKeys.PSI_ELEMENT);
        PsiFile psiFile = e.getData(LangDataKeys.PSI_FILE);
        // Exact classes are compared, so a subclass of either file implementation is rejected too.
        if(!psiFile.getClass().equals(PsiJavaFileImpl.class) && !psiFile.getClass().equals(XmlFileImpl.class)) {
            Messages.showErrorDialog("请选择java文件或者xml配置文件", "ERROR");
            return;
        }
        // XML files skip this check, so the editor can receive a null element for them.
        if(psiFile.getClass().equals(PsiJavaFileImpl.class) && (null == psiElement || !psiElement.getClass().equals(PsiFieldImpl.class))) {
            Messages.showErrorDialog("请选择带服务注解的field域属性后右击", "ERROR");
            return;
        }
        EdasDiagnosisEditor editor = new EdasDiagnosisEditor(psiElement, psiFile, e.getProject());
        editor.showAndGet();
        // The statistic is recorded whether the dialog was confirmed or cancelled, because the
        // result of showAndGet is ignored.
        PluginUtils.stat(EventTypeEnum.Microservice_Diagnostic);
    }
}
