/*
 * Generates a service test for the class around the selected element and runs it from a terminal.
 * actionPerformed records a statistic, derives the module path from the file's directory, asks for
 * settings in a dialog and checks them. It then makes sure the client libraries for the chosen
 * service type are present. Inside an undoable command it generates the test code and runs a Maven
 * package build. When the build finishes, it opens a terminal in the generated directory and runs
 * the generated command there. startCommand finds the terminal widget factory by reflection so
 * that either of two method signatures works.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.runner.edas.serviceExam.EdasServiceExamEditor;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceGenerator;
import com.tordenix.intellij.runner.edas.serviceExam.ServiceGeneratorFactory;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;
import com.tordenix.intellij.service.edas.registry.cloud.ServiceExamLibsDownloadManager;
import com.tordenix.intellij.service.edas.registry.cloud.SocksPandoraManager;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testIntegration.TestIntegrationUtils;
import com.jgoodies.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.execution.MavenRunner;
import org.jetbrains.idea.maven.execution.MavenRunnerParameters;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalView;

public class EdasGenerateExamFileAction extends BaseAction {

    private static Logger logger = LogManager.getLogger(EdasGenerateExamFileAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        PluginUtils.stat(EventTypeEnum.Microservice_Test);
        PsiElement psiElement = e.getData(LangDataKeys.PSI_ELEMENT);
        PsiFile psiFile = e.getData(LangDataKeys.PSI_FILE);
        // The path runs from just after the PsiDirectory: prefix up to the last separator followed
        // by src, so PsiDirectory:/work/app/src/main/java gives /work/app. If no such segment
        // exists, lastIndexOf gives -1 and substring throws.
        String filepath = psiFile.getContainingDirectory().toString();
        int last = filepath.lastIndexOf(File.separator + "src");
        int start = "PsiDirectory:".length();
        String path = filepath.substring(start, last);
        Project project = e.getProject();
        PsiClass srcClass = getContainingClass(psiElement);
        // Reached when the element has no enclosing class, a null element included.
        if (srcClass == null) {
            Messages.showErrorDialog("请选择任意属性后右击", "ERROR");
            return;
        }

        final EdasServiceExamEditor editor = new EdasServiceExamEditor(project, "Microservice Test", srcClass);
        // Cancelling the dialog stops here with no message.
        if (!editor.showAndGet()) {
            return;
        }
        // 检验版本，分组，注册中心地址信息是否为空
        if (Strings.isBlank(editor.getVersion()) || Strings.isBlank(editor.getGroup()) || editor.getRegistryIp().startsWith("e.g")) {
            Messages.showErrorDialog("版本， 分组 ，注册中心信息有误， 请重新核对", "ERROR");
            return;
        }

        // Unsupported service types stop the action here, before any code is generated.
        if (!downloadLibs(editor, project)) {
            return;
        }

        CommandProcessor.getInstance().executeCommand(project, () -> {
            //Generate the test code.
            ServiceGenerator generator = ServiceGeneratorFactory.getGenerator(editor.getServiceType(), project);
            // Alternative resolve lets the generator resolve PSI while indexes are still being
            // built.
            DumbService.getInstance(project).withAlternativeResolveEnabled( () ->
                    generator.generateTest(project, editor)
            );

            //calculate working dir and command
            String workingDir;
            String command;

            // Builds the project from its base path with pom.xml and the package goal; the command
            // and directory are computed before the build so the completion callback only has to
            // use them.
            MavenRunnerParameters parameters = new MavenRunnerParameters(true, project.getBasePath(), "pom.xml", Arrays.asList("package"), null, null);
            MavenRunner mavenRunner = MavenRunner.getInstance(project);
            command = generator.generateCommandStr(path, editor);
            workingDir = generator.generateDir(editor);
            // The completion callback is moved to the UI thread with invokeLater before the
            // terminal is opened.
            mavenRunner.run(parameters, mavenRunner.getSettings(), () -> ApplicationManager.getApplication().invokeLater(() ->
                    startCommand(project, command, workingDir)));
        }, CodeInsightBundle.message("intention.create.test"), this);
    }

    /**
     * Returns the outermost class around the element, or null when the element sits in no class,
     * in which case findOuterClass is never called.
     */
    protected static PsiClass getContainingClass(PsiElement element) {
        PsiClass aClass = PsiTreeUtil.getParentOfType(element, PsiClass.class, false);
        if (aClass == null) {
            return null;
        }
        return TestIntegrationUtils.findOuterClass(element);
    }

    private void startCommand(Project project, String command, String workingDir) {
        TerminalView terminalView = TerminalView.getInstance(project);
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        // Without a Terminal tool window the command is skipped with no message.
        if (window == null) {
            return;
        }

        Method createShellWidgetMethod;
        Class clz = TerminalView.class;
        try {
            // The two-argument signature, taking a working directory and a tab name, is tried
            // first, then the one-argument form; if neither exists the failure is logged and
            // rethrown unchecked.
            createShellWidgetMethod = clz.getMethod("createLocalShellWidget", String.class, String.class);
        } catch (NoSuchMethodException e) {
            try {
                createShellWidgetMethod = clz.getMethod("createLocalShellWidget", String.class);
            } catch (NoSuchMethodException e1) {
                logger.error("can't find method to open terminal", e1);
                throw new RuntimeException(e1);
            }
        }

        try {
            ShellTerminalWidget widget;
            // Uses the argument list that matches the signature found, naming the tab service-test
            // when that form is available.
            if (createShellWidgetMethod.getParameterCount() == 2) {
                widget = (ShellTerminalWidget)createShellWidgetMethod.invoke(terminalView, workingDir, "service-test");
            } else {
                widget = (ShellTerminalWidget)createShellWidgetMethod.invoke(terminalView, workingDir);
            }
            widget.executeCommand(command);
        } catch (IOException e) {
            logger.warn("Cannot execute command", e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            logger.error("Cannot invoke method", e);
            throw new RuntimeException(e);
        }
    }

    private boolean downloadLibs(EdasServiceExamEditor editor, Project project) {
        ServiceType serviceType = editor.getServiceType();
        // HSF and DUBBO download their libraries only when missing, with a logger that discards
        // output; any other type shows an unsupported notice and returns false.
        switch (serviceType) {
            case HSF:
                if (!SocksPandoraManager.isSocksPandoraDownloaded()) {
                    SocksPandoraManager.downloadSocksPandora(EdasServiceConnectLogger.EmptyLogger.getInstance());
                }
                break;
            case DUBBO:
                if (!ServiceExamLibsDownloadManager.isDubboLibsDownloaded()) {
                    ServiceExamLibsDownloadManager.downloadDubboLibs(EdasServiceConnectLogger.EmptyLogger.getInstance());
                }
                break;
            default:
                Messages.showMessageDialog(project, "暂不支持", "Info Dialog", null);
                return false;
        }
        return true;
    }

}
