/*
 * Records a service test usage event and opens the service test dialog for the current project.
 * The class also holds helpers for three other jobs. One finds the outer class of a PSI element.
 * Another runs a shell command in a new local terminal widget. The third makes sure the client
 * libraries for the HSF or Dubbo service type are present.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.runner.edas.serviceExam.EdasServiceExamEditor;
import com.tordenix.intellij.runner.edas.serviceExam.EdasServiceTestDialog;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.cloud.ServiceExamLibsDownloadManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testIntegration.TestIntegrationUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalView;

public class EdasGenerateExamFileAction extends BaseAction {
    private static Logger logger = LogManager.getLogger(EdasGenerateExamFileAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
        //埋点（发包测试）
        PluginUtils.stat(EventTypeEnum.Microservice_Test);
        Project project = event.getProject();
        //打开测试窗口
        EdasServiceTestDialog serviceTestDialog = new EdasServiceTestDialog(project);
        serviceTestDialog.showAndGet();
    }


    /**
     * Returns null when neither the element nor any ancestor is a class (strict is false, so the
     * element itself counts); otherwise returns what TestIntegrationUtils.findOuterClass gives for
     * the element.
     */
    protected static PsiClass getContainingClass(PsiElement psiElement) {
        PsiClass parentClass = (PsiClass) PsiTreeUtil.getParentOfType(psiElement,
                PsiClass.class, false);
        if (parentClass == null) {
            return null;
        } else {
            return TestIntegrationUtils.findOuterClass(psiElement);
        }
    }

    private void startCommand(Project project, String cmd, String runPath) {
        // 加载Terminal类
        TerminalView terminalView = TerminalView.getInstance(project);
        // When the Terminal tool window cannot be found, the method returns without running the
        // command.
        ToolWindow terminal = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        if (terminal == null) {
            return;
        }

        // 兼容低版本
        Method createLocalShellWidgetMethod = null;
        Class<TerminalView> clazz = TerminalView.class;
        try {
            // Reflection picks whichever createLocalShellWidget overload the running IDE provides.
            // The two-argument form (working directory and tab name) is tried first, then the
            // one-argument form. If neither exists, the failure is logged and rethrown unchecked.
            createLocalShellWidgetMethod = clazz.getMethod("createLocalShellWidget", String.class, String.class);
        } catch (NoSuchMethodException e) {
            try {
                createLocalShellWidgetMethod = clazz.getMethod("createLocalShellWidget", String.class);
            } catch (NoSuchMethodException ex) {
                logger.error("can't find method to open terminal", ex);
                throw new RuntimeException(ex);
            }
        }

        try {
            ShellTerminalWidget shellTerminalWidget;
            // The parameter count tells which overload was found: 2 opens a tab named
            // "service-test" in runPath, while 1 passes only runPath.
            if (createLocalShellWidgetMethod.getParameterCount() == 2) {
                shellTerminalWidget = (ShellTerminalWidget) createLocalShellWidgetMethod.invoke(terminalView, runPath, "service-test");
            } else {
                shellTerminalWidget = (ShellTerminalWidget) createLocalShellWidgetMethod.invoke(terminalView, runPath);
            }
            // An IOException from running the command is only logged as a warning, whereas
            // reflection failures below are logged as errors and rethrown.
            shellTerminalWidget.executeCommand(cmd);
        } catch (IOException e) {
            logger.warn("Cannot execute command", e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            logger.error("Cannot invoke method", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true for the HSF and DUBBO service types, first downloading that type's libraries if
     * they are not already present. Any other type shows a not-supported message and returns
     * false. Downloads report to an empty logger, so no progress is shown.
     */
    private boolean downloadLibs(EdasServiceExamEditor editor, Project project) {

        ServiceType serviceType = editor.getServiceType();
        switch (serviceType) {
            case HSF: {
                if (!SocksPandoraManager.isSocksPandoraDownloaded()){
                    SocksPandoraManager.downloadSocksPandora(EdasServiceConnectLogger.EmptyLogger.getInstance());
                }
                break;
            }

            case DUBBO: {
                //载入从jar包
                if (!ServiceExamLibsDownloadManager.isDubboLibsDownloaded()) {
                    ServiceExamLibsDownloadManager.downloadDubboLibs(EdasServiceConnectLogger.EmptyLogger.getInstance());
                }
                break;
            }

            default:
                Messages.showMessageDialog(project, "暂不支持", "Info Dialog", null);
                return false;
        }
        return true;
    }
    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
