/*
 * Runs a deploy-to-mini-program configuration as one background task that writes into a single
 * RunProcessHandler, which startProcess returns at once while the task keeps going. The task
 * checks for a configured account and confirms through CloudAppService that a workspace exists. It
 * then picks a version and resolves the package path by build type. Next it uploads the package
 * unless the type is VERSION, and finally deploys that version unless the model asks for upload
 * only.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.CloudAppUtils;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.DeployAppModel;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListWorkspacesResponse;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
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
     * Deploy settings read from the configuration when this state is built; every step of the task
     * takes version, build type, ids and flags from it.
     */
    private DeployAppModel model;
    private CloudAppRunConfiguration appRunConfiguration;

    public CloudAppProfileState(ExecutionEnvironment environment, CloudAppRunConfiguration Configuration) {
        super(environment, Configuration);
        this.appRunConfiguration = Configuration;
        this.model = Configuration.getDeployModel();
    }


    @Override
    public List<RunProcessHandler> startProgresses() {
        // The platform may ask for several handlers, but this deploy produces exactly one, whose
        // work continues asynchronously after it is returned.
        return Collections.singletonList((RunProcessHandler) startProcess());
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() {
        final RunProcessHandler handler = new RunProcessHandler();
        ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(appRunConfiguration.getProject(),
                "Deploy to Mini Program", true) {
            @Override
            public void run(@NotNull ProgressIndicator progressIndicator) {
                PluginUtils.stat(EventTypeEnum.Deploy_to_MiniP);

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ignore) {
                }

                // Without a stored account there are no keys to build CloudAppService with, so the
                // run stops with an error line on the console.
                if (!AccountUtils.hasAccount()) {
                    handler.error("ak&sk not configured");
                    return;
                }

                AccountModel account = AccountUtils.getDefaultAccount();
                CloudAppService appService = new CloudAppService(account.getAk(), account.getSecret());

                try {
                    //查询是否存在小程序
                    List<ListWorkspacesResponse.Workspace> listWorkSpace = appService.getListWorkSpace();
                    // A null or empty list means the account has no mini program yet; the user
                    // gets a tip dialog and nothing is uploaded or deployed.
                    if (CollectionUtils.isEmpty(listWorkSpace)) {
                        CustomTipsDialogUtils.miniProgramCreateTips();
                        return;
                    }
                } catch (ClientException e) {
                    logger.error("get workspace list failed", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
                } catch (ConnectTimeoutException e) {
                    logger.error("get workspace list timeout", e);
                    ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                }

                String version;
                // With a single argument isNoneBlank is true only when the value has a
                // non-whitespace character; for example an app version of "  " or null falls back
                // to CloudAppUtils.getDefaultVersion().
                if (StringUtils.isNoneBlank(model.getAppVersion())) {
                    version = model.getAppVersion();
                } else {
                    version = CloudAppUtils.getDefaultVersion();
                }

                String path;
                // The package path depends on build type: the newest jar in the Gradle build dir,
                // the Maven target reported by MavenProjectUtils, or otherwise the path or URL
                // stored in the model.
                if (model.getUploadType() == BuildType.GRADLE) {
                    final String buildDir = GradleProjectUtils.getBuildDir(appRunConfiguration.getProject());
                    try {
                        // listFiles returns null when the directory is missing or unreadable, and
                        // it lists only the top level, so jars in subfolders are not considered.
                        File[] buildFiles = new File(buildDir).listFiles();
                        if (buildFiles == null || buildFiles.length == 0) {
                            throw new Exception("gradle build dir is empty: " + buildDir);
                        }

                        // Among several jars the most recently modified wins; for example
                        // app-1.0.jar changed at time 100 and app-1.1.jar at time 200 gives
                        // app-1.1.jar, and files not ending in .jar are ignored.
                        Optional<File> jarOpt = Arrays.stream(buildFiles).filter(f -> f.getName()
                                .endsWith(".jar")).max(Comparator.comparingLong(File::lastModified));
                        if (!jarOpt.isPresent()) {
                            throw new Exception("gradle built jar file not exist in " + buildDir);
                        }
                        path = jarOpt.get().getAbsolutePath();
                    } catch (Exception e) {
                        handler.error("error getting gradle build file");
                        handler.error(e);
                        handler.detachProcess();
                        return;
                    }
                } else if (model.getUploadType() == BuildType.MAVEN) {
                    path = MavenProjectUtils.getMavenTargetStr(appRunConfiguration.getProject(), appRunConfiguration);
                } else {
                    path = model.getPathOrUrl();
                }

                // VERSION means deploying a version that is already uploaded, so no package is
                // sent and the path chosen above goes unused.
                if (model.getUploadType() != BuildType.VERSION) {
                    //上传
                    try {
                        appService.uploadReleasePack(model.getCloudAppId(), model.getEnvType(), path, version, model.getDescription(), handler, null);
                        handler.info("upload success");
                    } catch (ConnectTimeoutException e) {
                        ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                    } catch (Exception e) {
                        handler.error("upload failed");
                        handler.detachProcess();
                        return;
                    }

                    // Cancelling from the progress bar during the upload takes effect here, before
                    // the deploy call is made.
                    if (progressIndicator.isCanceled()) {
                        handler.detachProcess();
                        return;
                    }
                }

                // Upload-only runs stop before deploying; combined with VERSION this ends the run
                // without sending anything.
                if (model.isOnlyUpload()) {
                    handler.detachProcess();
                    return;
                }


                try {
                    //部署
                    handler.info("deploying");
                    // The version string is computed once above and reused here, so the deploy
                    // targets exactly what was uploaded even when the default version was
                    // generated.
                    appService.deployCloudApp(model.getCloudAppId(), model.getEnvType().toString(), version);
                    handler.info("deploy success");
                } catch (ConnectTimeoutException e) {
                    handler.error("deploy failed");
                    ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                } catch (ClientException e) {
                    handler.error("deploy failed");
                    handler.error(e);
                } finally {
                    // Whatever the outcome of the deploy call, the console process is detached
                    // here so the run is shown as finished.
                    handler.detachProcess();
                }
            }
        }, new ProgressIndicatorBase());

        return handler;
    }

    private void fixMavenTargetPath(UploadDeployModel model) {
        if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")) {
            MavenProjectUtils.fixHostMavenTargetPath(model, appRunConfiguration.getProject(), appRunConfiguration);
        }
    }
}
