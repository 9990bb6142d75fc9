/*
 * Generates and launches a microservice test for the class around the selected element. It derives
 * the module path from the selected file's directory and collects version, group, registry and
 * service type in a modal editor. After validating those values and making sure the HSF or Dubbo
 * libraries are downloaded, it generates test code inside one undoable command. It then runs a
 * Maven package build on the project, and when that build completes it opens a terminal in the
 * generated directory and runs the generated command there.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.edas.diagnosis.ServiceType;
import com.tordenix.intellij.core.RDataModel;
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

/**
 * 生成微服务测试文件
 */
public class EdasGenerateExamFileAction extends BaseAction {

    /**
     * Logs the reflection failures and terminal execution problems raised in startCommand.
     */
    private static Logger logger = LogManager.getLogger(EdasGenerateExamFileAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The statistic is recorded before any validation, so it counts every invocation,
        // including ones cancelled or rejected later.
        PluginUtils.stat(RDataModel.RecordPoint.Microservice_Test);
        // 选中元素
        PsiElement selectedNode = (PsiElement) e.getData(LangDataKeys.PSI_ELEMENT);
        PsiFile selectedFile = e.getData(LangDataKeys.PSI_FILE);
        // Assumes the directory's string form starts with the prefix "PsiDirectory:" and contains
        // "/src". For "PsiDirectory:/home/u/proj/mod/src/main/java", the result is the text from
        // index 13 up to the last "/src", giving "/home/u/proj/mod". Without "/src", lastIndexOf
        // gives -1 and substring throws.
        String filepath = selectedFile.getContainingDirectory().toString();
        int last = filepath.lastIndexOf("/src");
        String path = filepath.substring("PsiDirectory:".length(), last);
        Project project = e.getProject();
        // This is computed before the editor opens, so an element outside any class stops the
        // action with an error first.
        PsiClass srcClass = getContainingClass(selectedNode);
        if (srcClass == null) {
            Messages.showErrorDialog("请选择任意属性后右击", "ERROR");
            return;
        }

        EdasServiceExamEditor editor =
            new EdasServiceExamEditor(project, "Microservice Test", srcClass);
        if (!editor.showAndGet()) {
            return;
        }

        // Version and group must be non-blank. A registry address still starting with "e.g" is
        // treated as unfilled placeholder text and rejected.
        if (Strings.isBlank(editor.getVersion()) || Strings.isBlank(editor.getGroup()) || editor.getRegistryIp()
            .startsWith("e.g")) {
            Messages.showErrorDialog("版本， 分组 ， 注册中心信息有误， 请重新核对", "ERROR");
            return;
        }

        // Library downloads run synchronously here, before any code is generated. An unsupported
        // service type ends the action.
        if (!downloadLibs(editor, project)) {
            return;
        }

        // Grouping the work in one command makes the generated edits a single undo step, labelled
        // with the platform's create-test message.
        CommandProcessor.getInstance().executeCommand(project, () -> {
            ServiceGenerator generator = ServiceGeneratorFactory.getGenerator(editor.getServiceType(), project);
            // Alternative resolve lets the generator resolve PSI even while indexes are still
            // being built.
            DumbService.getInstance(project).withAlternativeResolveEnabled(() -> generator.generateTest(project, editor));
            // Runs the package goal with pom.xml in the project base directory. The test command
            // therefore depends on that build finishing first.
            MavenRunnerParameters parameters =
                new MavenRunnerParameters(true, project.getBasePath(), "pom.xml", Arrays.asList("package"), null, null);

            MavenRunner mavenRunner = MavenRunner.getInstance(project);
            // The command and working directory are computed before Maven starts, so the
            // completion callback uses these fixed values.
            String command = generator.generateCommandStr(path, editor);
            String workingDir = generator.generateDir(editor);
            // The callback fires after the Maven run completes. invokeLater moves the terminal
            // work onto the UI thread.
            mavenRunner.run(parameters, mavenRunner.getSettings(), () -> {
                ApplicationManager.getApplication().invokeLater(
                    () -> startCommand(project, command, workingDir)
                );
            });
        }, CodeInsightBundle.message("intention.create.test"), this);
    }

    /**
     * Returns null when neither the element nor any of its parents is a class; the element itself
     * counts because strict is false. Otherwise it returns the outermost class, so a field in a
     * nested class resolves to the top-level class.
     */
    protected static PsiClass getContainingClass(final PsiElement element) {
        PsiClass aClass = PsiTreeUtil.getParentOfType(element, PsiClass.class, false);
        if (aClass == null) {
            return null;
        } else {
            return TestIntegrationUtils.findOuterClass(element);
        }
    }

    /**
     * Opens a local shell tab in the Terminal tool window and runs the command in it. It returns
     * silently when no window with that id exists. The widget factory is found by reflection:
     * first a two-String-parameter form of createLocalShellWidget, then a one-parameter form. If
     * neither exists, a RuntimeException is thrown.
     */
    private void startCommand(Project project, String command, String workingDir) {
        TerminalView terminalView = TerminalView.getInstance(project);
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
        if (window == null) {
            return;
        }
        Class<TerminalView> viewClass = TerminalView.class;
        Method createShellWidget;
        try {
            createShellWidget = viewClass.getMethod("createLocalShellWidget", String.class, String.class);
        } catch (NoSuchMethodException e) {
            try {
                createShellWidget = viewClass.getMethod("createLocalShellWidget", String.class);
            } catch (NoSuchMethodException ex) {
                logger.error("can't find method to open terminal", ex);
                throw new RuntimeException(ex);
            }
        }
        try {
            ShellTerminalWidget shell;
            // The two-parameter form also receives the tab name "service-test"; the one-parameter
            // form gets only the working directory.
            if (createShellWidget.getParameterCount() == 2) {
                shell = (ShellTerminalWidget)createShellWidget.invoke(terminalView, workingDir, "service-test");
            } else {
                shell = (ShellTerminalWidget)createShellWidget.invoke(terminalView, workingDir);
            }
            shell.executeCommand(command);
        } catch (IOException e) {
            logger.warn("Cannot execute command", e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            logger.error("Cannot invoke method", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true for HSF and DUBBO after downloading their libraries if they are missing. Any
     * other service type shows an unsupported-type message and returns false. Downloads use the
     * empty logger, so no progress is reported.
     */
    private boolean downloadLibs(EdasServiceExamEditor examEditor, Project project) {
        ServiceType serviceType = examEditor.getServiceType();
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
