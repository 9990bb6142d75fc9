/*
 * Wires Gradle builds into IDE run configurations and works out where the built artifacts end up.
 * addGradleBeforeRunTask attaches a clean-then-build Gradle before-run task made by createTask,
 * unless an enabled Gradle task is already present. setArtifactPath later reads each Gradle
 * before-run task's project path and asks the Gradle Tooling API for the project model. It
 * collects the build/libs directory of the matching modules as a comma-separated string, and
 * analyzeGradleArtifactPath expands such a string into the files inside those directories. Both
 * results are comma-joined from hash sets, so duplicates collapse and the order of entries is not
 * fixed.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.google.common.collect.Lists;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.service.execution.ExternalSystemBeforeRunTask;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.JavaHomeFinder;
import com.intellij.openapi.roots.ProjectRootManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.gradle.tooling.GradleConnector;
import org.gradle.tooling.ModelBuilder;
import org.gradle.tooling.ProjectConnection;
import org.gradle.tooling.model.GradleProject;
import org.jetbrains.plugins.gradle.execution.GradleBeforeRunTaskProvider;
import org.jetbrains.plugins.gradle.util.GradleConstants;

public class GradleProjectUtils {

    /**
     * Builds an enabled Gradle before-run task that runs clean then build in the project's base
     * directory, with empty VM options and script parameters; nothing registers it until a caller
     * adds it to a configuration.
     */
    public static BeforeRunTask createTask(Project project) {
        ExternalSystemBeforeRunTask task = new ExternalSystemBeforeRunTask(GradleBeforeRunTaskProvider.ID,
                GradleConstants.SYSTEM_ID);
        task.setEnabled(true);
        ExternalSystemTaskExecutionSettings taskExecutionSettings = task.getTaskExecutionSettings();
        taskExecutionSettings.getTaskNames().add("clean");
        taskExecutionSettings.getTaskNames().add("build");
        taskExecutionSettings.setVmOptions("");
        taskExecutionSettings.setScriptParameters("");
        taskExecutionSettings.setExternalProjectPath(project.getBasePath());
        return task;
    }

    /**
     * Only the project root is checked, so a build.gradle or build.gradle.kts that exists only in
     * a subdirectory does not make this return true.
     */
    public static boolean isGradleProject(Project project) {
        //存在build.gradle文件
        String buildGradlePath = project.getBasePath() + File.separator + "build.gradle";
        File file = new File(buildGradlePath);
        if (file.exists()) {
            return true;
        }

        //存在build.gradle.kts文件
        buildGradlePath = project.getBasePath() + File.separator + "build.gradle.kts";
        return new File(buildGradlePath).exists();
    }

    public static String getBuildDir(Project project) {
        // Gives the conventional output folder without consulting the Gradle model: a base path of
        // /work/app yields /work/app/build/libs with a Unix separator.
        return project.getBasePath() + File.separator + "build" + File.separator + "libs";
    }

    /**
     * Matches tasks from the Gradle provider; a disabled Gradle task returns false, so it does not
     * stop addGradleBeforeRunTask from adding another one.
     */
    private static boolean isDuplicateMavenTask(Project project, BeforeRunTask beforeRunTask) {
        if (beforeRunTask.getProviderId().equals(GradleBeforeRunTaskProvider.ID)) {
            ExternalSystemBeforeRunTask task = (ExternalSystemBeforeRunTask) beforeRunTask;
            return task.isEnabled();
        }
        return false;
    }

    public static void addGradleBeforeRunTask(RunConfiguration configuration) {
        Project project = configuration.getProject();
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        // The list is copied so the new task can be appended before the full list is written back
        // through the run manager.
        List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(configuration));

        Optional<BeforeRunTask> oldGradleTask = tasks.stream().filter(t -> isDuplicateMavenTask(project, t)).findAny();
        // Nothing is written when an enabled Gradle task already exists, so repeated calls leave a
        // single such task.
        if (!oldGradleTask.isPresent()) {
            tasks.add(GradleProjectUtils.createTask(project));
            manager.setBeforeRunTasks(configuration, tasks, false);
        }
    }

    /**
     * 收集逗号分隔的各目录下的产物文件路径
     */
    public static String analyzeGradleArtifactPath(String artifactPath) {
        // Example: for "/p/a/libs,/p/b/libs", where a/libs holds x.jar and a subfolder and b/libs
        // does not exist, the result is "/p/a/libs/x.jar". Subfolders are skipped, listFiles
        // returns null for the missing path, and nested files are never searched.
        Set<String> artifacts = new HashSet<>();
        Set<String> artifactDirectory = new HashSet<String>();
        // 设置 artifact的path
        if (artifactPath.indexOf(",") > -1) {
            artifactDirectory.addAll(Lists.newArrayList(org.apache.commons.lang3.StringUtils.split(artifactPath, ",")));
        } else {
            artifactDirectory.add(artifactPath);
        }

        artifactDirectory.forEach(s -> {
            // An empty entry is skipped, so an empty input ends as an empty result string.
            if (org.apache.commons.lang3.StringUtils.isNoneEmpty(s)) {
                File file = new File(s);
                File[] files = file.listFiles();
                if (files != null) {
                    Arrays.stream(files).forEach(item -> {
                        if (item.isFile()) {
                            artifacts.add(item.getAbsolutePath());
                        }
                    });
                }
            }
        });
        return org.apache.commons.lang3.StringUtils.join(artifacts, ",");
    }

    /**
     * 设置 gradle 构建的产物位置
     */
    public static String setArtifactPath(String defaultPathOrUrl,
                                         RunProcessHandler runProcessHandler,
                                         AlibabaCloudRunConfigurationBase runConfiguration) {

        //针对多模块获取artifact
        Set<String> gradleBuildPath = new HashSet<String>();
        // Each before-run task is handled on its own, and every Gradle task adds its paths to the
        // same shared set.
        runConfiguration.getBeforeRunTasks().stream().forEach(o -> {
            if (!(o instanceof ExternalSystemBeforeRunTask)) {
                return;
            }
            ExternalSystemBeforeRunTask gradleTask = (ExternalSystemBeforeRunTask)o;

            // only handle gradle tasks
            if (! (gradleTask.getProviderId() == GradleBeforeRunTaskProvider.ID)) {
                // Tasks from other external systems contribute nothing.
                return;
            }
            String projectPath = gradleTask.getTaskExecutionSettings().getExternalProjectPath();
            runProcessHandler.debug("project path for gradle task is "+projectPath);
            // A task without an external project path contributes nothing; if no task contributes,
            // the default path is used at the end.
            if (StringUtils.isBlank(projectPath)) {
                return;
            }
            GradleConnector connector = GradleConnector.newConnector();
            connector.forProjectDirectory(new File(projectPath));
            // The connection is opened per task and closed in the finally block, so it is released
            // even when fetching the model fails.
            ProjectConnection connection = connector.connect();
            try {
                // Candidate JDK home paths are only written to the debug output; they do not
                // affect the model request.
                JavaHomeFinder.suggestHomePaths().stream().forEach(s -> {
                    runProcessHandler.debug(s);
                });
                ModelBuilder<GradleProject> modelBuilder = connection.model(GradleProject.class);
                // Gradle runs with the project SDK's home as its Java home and the task's VM
                // options as JVM arguments, each applied only when commons-lang3 isNoneEmpty
                // reports it non-empty.
                String possibleJavaHome = ProjectRootManager.getInstance(runConfiguration.getProject()).getProjectSdk().getHomePath();
                runProcessHandler.debug("Java Home "+possibleJavaHome);
                if (org.apache.commons.lang3.StringUtils.isNoneEmpty(possibleJavaHome)) {
                    modelBuilder.setJavaHome(new File(possibleJavaHome));
                }
                String possibleVmOptions = gradleTask.getTaskExecutionSettings().getVmOptions();
                runProcessHandler.debug("Vm Options "+possibleVmOptions);
                if (org.apache.commons.lang3.StringUtils.isNoneEmpty(possibleVmOptions)) {
                    modelBuilder.setJvmArguments(possibleVmOptions);
                }

                GradleProject project = modelBuilder.get();
                // When the task path equals the model's root directory, ignoring case, every
                // module's build/libs is collected. Otherwise only modules whose directory is the
                // same file on disk as the task path are added, so a task for /p/sub adds only
                // sub's libs folder. An IOException from isSameFile, for example on a missing
                // path, counts as no match.
                if (projectPath.equalsIgnoreCase(project.getProjectDirectory().getAbsolutePath())) {
                    addChildrenModuleBuildPath(project, gradleBuildPath, null);
                } else {
                    addChildrenModuleBuildPath(project, gradleBuildPath, modulePath -> {
                        try {
                            return Files.isSameFile(Paths.get(projectPath),Paths.get((String)modulePath));
                        } catch (IOException e) {
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
                runProcessHandler.debug("failed to fetch gradle project,  " + e.getMessage() + "\n"
                        + (e.getCause() != null ? e.getCause().getMessage() : null));
                // Any failure while fetching the model falls back to the conventional layout, e.g.
                // a task path of /p gives /p/build/libs.
                gradleBuildPath.add(projectPath + File.separator+ getBuildPath("build"));
            }finally {
                connection.close();
            }
        });


        // When no Gradle task contributed, the caller's default path becomes the only entry.
        if (gradleBuildPath.size() == 0 ) {
            gradleBuildPath.add(defaultPathOrUrl);
        }
        //将多个路径通过逗号连接起来
        return org.apache.commons.lang3.StringUtils.join(gradleBuildPath,",");
    }

    private static String getBuildPath(String buildDirectory) {
        // Appends the libs folder, so "build" becomes build/libs with the platform separator.
        return buildDirectory + File.separator + "libs";
    }
    /**
     * Walks the module tree depth-first, adding each module's build directory plus libs. A null
     * predicate accepts every module; otherwise the predicate receives the module's absolute
     * project directory as a String. Children are visited even when the parent was rejected, so a
     * matching nested module is still found.
     */
    private static void addChildrenModuleBuildPath(GradleProject project, Set<String> gradleBuildPath, Predicate predicate) {
        if(project == null) {
            return;
        }
        String buildDirectory = project.getBuildDirectory().getAbsolutePath();
        String buildPath = getBuildPath(buildDirectory);
        if (predicate != null) {
            // 模块目录与任务的项目路径相同时才添加构建路径
            if (predicate.test(project.getProjectDirectory().getAbsolutePath())) {
                gradleBuildPath.add(buildPath);
            }
        } else {
            gradleBuildPath.add(buildPath);
        }
        if (project.getChildren()== null || project.getChildren().size() == 0) {
            return;
        }
        project.getChildren().getAll().stream().forEach(module -> {
            addChildrenModuleBuildPath(module, gradleBuildPath, predicate);
        });
    }

}
