/*
 * Runs a deploy in a background task and streams its output into a RunProcessHandler that is
 * returned at once. The deploy model is converted to the commons model and handed to
 * AcrAcsDeployTask with the handler as its output sink. Start and end statistics are tagged as
 * registry or Kubernetes deploys from the image-only flag. Each failure kind gets its own
 * reporting, and the handler is always marked terminated at the end.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.commons.cloudnative.model.AcrAcsDeployModel;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.exception.DockerPingException;
import com.tordenix.commons.task.AcrAcsDeployTask;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AcsRunProfileState extends AbstractRunProfileState {

    /**
     * Holds the configuration's own model object, so it reflects edits applied up to the time the
     * task reads it.
     */
    private AcsDeployModel model;
    private Project project;

    public AcsRunProfileState(ExecutionEnvironment environment, Project project, AcsRunConfiguration configuration) {
        super(environment, configuration);
        this.model = configuration.getDeployModel();
        this.project = project;
    }

    @Override
    public List<RunProcessHandler> startProgresses() {
        // Exactly one process handler per run.
        return Collections.singletonList((RunProcessHandler) startProcess());
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() {
        // The handler is returned before the deploy finishes, so the console attaches and then
        // receives output from the background thread.
        RunProcessHandler processHandler = new RunProcessHandler();

        Task.Backgroundable backgroundable = new Task.Backgroundable(project, "Deploy to CS Kubernetes", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                // Read once so the start and end statistics use the same event type even if the
                // model changes mid-run.
                boolean isAcr = model.isOnlyDeployImage();
                if (isAcr) {
                    PluginUtils.statDeployStart("start deploy acr", new REvent(EventTypeEnum.Deploy_ACR));
                } else {
                    PluginUtils.statDeployStart("start deploy acs", new REvent(EventTypeEnum.ACS_DEPLOY));
                }

                // Becomes true only when task.run returns without throwing; every catch branch
                // leaves it false for the end statistic.
                boolean success = false;
                try {
                    AcrAcsDeployModel commonsModel = AcrAcsUtils.createCommonsDeployModel(model);

                    AcrAcsDeployTask task = new AcrAcsDeployTask(commonsModel, processHandler);
                    task.run();
                    success = true;
                } catch (ConnectTimeoutException e) {
                    // The timeout dialog is deferred through ExecutionUtils.invokeLater rather
                    // than created on this background thread.
                    ExecutionUtils.invokeLater(() -> {
                        ConnectTimeoutDialog dialog = new ConnectTimeoutDialog();
                        dialog.show();
                    });
                } catch (DockerPingException e) {
                    // A Docker ping failure prints a help reference to the console and also pops
                    // an HTML error message with the same link.
                    processHandler.print("Please Reference:");
                    processHandler.print("https://help.aliyun.com/knowledge_detail/143448.html");
                    ExceptionUtils.showErrorMessage("<html>\n" +
                            "<body>\n" +
                            " Docker connection failed, please reference: <a href=\"https://help.aliyun.com/knowledge_detail/143448.html\">https://help.aliyun.com/knowledge_detail/143448.html</a>\n" +
                            "</body>\n" +
                            "</html>");
                } catch (Exception e) {
                    // Any other failure, including a deleted custom registry from AcrAcsUtils,
                    // goes to the console as message plus stack trace.
                    processHandler.printError(e.getMessage());
                    processHandler.printException(e);
                } finally {
                    if (isAcr) {
                        PluginUtils.statDeployEnd(success, "", new REvent(EventTypeEnum.Deploy_ACR));
                    } else {
                        PluginUtils.statDeployEnd(success, "", new REvent(EventTypeEnum.ACS_DEPLOY));
                    }

                    // Exit code 0 is reported whether or not the deploy succeeded; success is
                    // recorded only in the statistics.
                    processHandler.notifyProcessTerminated(0);
                }
            }
        };

        ProgressManager progressManager = ProgressManager.getInstance();
        // A fresh ProgressIndicatorBase is passed instead of a visible progress window.
        progressManager.runProcessWithProgressAsynchronously(backgroundable, new ProgressIndicatorBase());
        return processHandler;
    }
}
