/*
 * Carries out a deployment in a background task and hands the IDE a RunProcessHandler at once as
 * the console for it. The task checks for a default account and for at least one workspace, then
 * picks a version and finds the package path from the model's upload type. It uploads that package
 * unless the type is VERSION, and it deploys the version unless the model says upload only.
 * Messages go to the handler, and detachProcess on it ends the run.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.CloudAppUtils;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.DeployAppModel;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListWorkspacesResponse;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CloudAppProfileState extends AbstractRunProfileState {

    private static Logger logger = LogManager.getLogger(CloudAppProfileState.class);
    /**
     * The same DeployAppModel object that the configuration holds; its fields are read only when
     * the task runs, not when this state is built.
     */
    private DeployAppModel model;
    private CloudAppRunConfiguration appRunConfiguration;

    /**
     * Instantiates a new cloud app profile state.
     *
     * @param environment   the execution environment
     * @param configuration the run configuration
     */
    public CloudAppProfileState(ExecutionEnvironment environment, CloudAppRunConfiguration configuration) {
        super(environment, configuration);
        this.appRunConfiguration = configuration;
        this.model = configuration.getDeployModel();
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
        // This handler is returned before the background task has done anything, and the task
        // writes its progress and results into it.
        RunProcessHandler handler = new RunProcessHandler();
        // The task can be cancelled, but its indicator is checked only once, after an upload.
        ProgressManager.getInstance()
                .runProcessWithProgressAsynchronously(new Task.Backgroundable(
                        appRunConfiguration.getProject(), "Deploy to Mini Program", true) {

                    public void run(@NotNull ProgressIndicator progressIndicator) {
                        PluginUtils.stat(RDataModel.RecordPoint.Deploy_to_MiniP);
                        try {
                            // The short pause gives the console time to attach before the first
                            // message is written.
                            Thread.sleep(500); // Wait for console initialization
                        } catch (InterruptedException e) {
                        }
                        // With no account set, an error is written and the task ends before any
                        // remote call.
                        if (!AccountUtils.hasAccount()) {
                            handler.error("ak&sk not configured");
                            return;
                        }
                        AccountModel account = AccountUtils.getDefaultAccount();
                        CloudAppService appService = new CloudAppService(account.getAk(), account.getSecret());
                        try {
                            List<ListWorkspacesResponse.Workspace> listWorkSpace = appService.getListWorkSpace();
                            // If the account has no workspaces, a dialog with tips for creating
                            // one is shown and the task stops.
                            if (CollectionUtils.isEmpty(listWorkSpace)) {
                                CustomTipsDialogUtils.miniProgramCreateTips();
                                return;
                            }
                        } catch (ClientException e) {
                            logger.error("get workspace list failed", e);
                            ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
                        }
                        String version;
                        // A non-blank version in the model wins; otherwise CloudAppUtils supplies
                        // a default. The same value is used for both the upload and the deploy.
                        if (StringUtils.isNoneBlank(model.getAppVersion())) {
                            version = model.getAppVersion();
                        } else {
                            version = CloudAppUtils.getDefaultVersion();
                        }
                        String path;
                        // GRADLE looks up the newest jar, MAVEN asks MavenProjectUtils for the
                        // target, and any other type uses the path or URL stored in the model.
                        if (model.getUploadType() == BuildType.GRADLE) {
                            String buildDir = GradleProjectUtils.getBuildDir(appRunConfiguration.getProject());
                            try {
                                File[] buildFiles = new File(buildDir).listFiles();
                                // listFiles gives null when the path is not a readable directory,
                                // so null and an empty folder both count as "empty".
                                if (buildFiles == null || buildFiles.length == 0) {
                                    throw new Exception("gradle build dir is empty: " + buildDir);
                                }
                                // Only the top level of the build directory is searched; with jars
                                // last modified at 1000 and 2000, the one at 2000 is picked.
                                Optional<File> jarOpt = Arrays.stream(buildFiles)
                                        .filter(f -> f.getName().endsWith(".jar"))
                                        .max(Comparator.comparingLong(File::lastModified));
                                if (!jarOpt.isPresent()) {
                                    throw new Exception("gradle built jar file not exist in " + buildDir);
                                }
                                path = jarOpt.get().getAbsolutePath();
                            } catch (Exception e) {
                                // Both thrown messages end up here: the run prints a generic line,
                                // then the exception, and detaches.
                                handler.error("error getting gradle build file");
                                handler.error(e);
                                handler.detachProcess();
                                return;
                            }
                        } else if (model.getUploadType() == BuildType.MAVEN) {
                            path = MavenProjectUtils.getMavenTargetStr(appRunConfiguration.getProject(),
                                    appRunConfiguration);
                        } else {
                            path = model.getPathOrUrl();
                        }

                        // VERSION skips the upload and only deploys a version that already exists
                        // under the model's version string.
                        if (model.getUploadType() != BuildType.VERSION) {
                            try {
                                appService.uploadReleasePack(model.getCloudAppId(), model.getEnvType(), path, version,
                                        model.getDescription(), handler, null);
                                handler.info("upload success");
                            } catch (Exception e) {
                                // Any upload exception stops the run here, so no deploy is tried.
                                handler.error("upload failed");
                                handler.detachProcess();
                                return;
                            }
                            // user cancelled
                            if (progressIndicator.isCanceled()) {
                                handler.detachProcess();
                                return;
                            }
                        }
                        // only upload, dont deploy
                        if (model.isOnlyUpload()) {
                            handler.detachProcess();
                            return;
                        }

                        try {
                            handler.info("deploying");
                            // The deploy call takes the environment type as a string, while the
                            // upload was given the enum itself.
                            appService.deployCloudApp(model.getCloudAppId(), model.getEnvType().toString(), version);
                            handler.info("deploy success");
                        } catch (ClientException e) {
                            handler.error("deploy failed");
                            handler.error(e);
                        } finally {
                            // Detaching in finally ends the run after a successful deploy and
                            // after a ClientException alike.
                            handler.detachProcess();
                        }
                    }
                }, new ProgressIndicatorBase());
        return handler;
    }

    private void fixMavenTargetPath(UploadDeployModel model) {
        if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")) {
            MavenProjectUtils.fixHostMavenTargetPath(model, appRunConfiguration.getProject(), this.appRunConfiguration);
        }
    }
}
