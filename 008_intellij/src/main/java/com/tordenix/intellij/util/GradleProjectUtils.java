/*
 * Connects run configurations to Gradle builds. It adds a "clean build" before-run task, tells
 * whether a project uses Gradle and works out where built artifacts lie. setArtifactPath asks the
 * Gradle Tooling API for each Gradle before-run task's project model and collects the libs folders
 * of the matching module, or of every module at the root. analyzeGradleArtifactPath expands such a
 * comma-separated folder list into the files inside. Both join HashSets with commas, so order is
 * not fixed and duplicates collapse.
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
     * Creates an enabled Gradle before-run task that runs clean then build in the project base
     * directory, with empty VM options and script parameters.
     */
    public static BeforeRunTask createTask(Project project) {
        ExternalSystemBeforeRunTask task = new ExternalSystemBeforeRunTask(GradleBeforeRunTaskProvider.ID, GradleConstants.SYSTEM_ID);
        task.setEnabled(true);

        ExternalSystemTaskExecutionSettings taskExecutionSettings = task.getTaskExecutionSettings();
        taskExecutionSettings.getTaskNames().add("clean");
        taskExecutionSettings.getTaskNames().add("build");
        taskExecutionSettings.setVmOptions("");
        taskExecutionSettings.setScriptParameters("");
        taskExecutionSettings.setExternalProjectPath(project.getBasePath());
        return task;
    }

    public static boolean isGradleProject(Project project) {
        // Detection looks only for a file named build.gradle directly under the base path.
        File file = new File(project.getBasePath() + File.separator + "build.gradle");
        return file.exists();
    }

    public static String getBuildDir(Project p) {
        // Assumes the conventional output folder, e.g. <base>/build/libs, without reading the
        // build script.
        return p.getBasePath() + File.separator + "build" + File.separator + "libs";
    }

    /**
     * True for any enabled before-run task from the Gradle provider, whatever task names it holds.
     */
    private static boolean isDuplicateMavenTask(Project project, BeforeRunTask beforeRunTask) {
        if (beforeRunTask.getProviderId().equals(GradleBeforeRunTaskProvider.ID)) {
            ExternalSystemBeforeRunTask task = (ExternalSystemBeforeRunTask) beforeRunTask;
            return task.isEnabled();
        }
        return false;
    }

    /**
     * The clean-build task is added only when no enabled Gradle before-run task exists yet, so
     * repeated calls don't stack copies. A disabled one doesn't count, so a new task is added
     * beside it. The list is copied so the task can be appended before it is written back.
     */
    public static void addGradleBeforeRunTask(RunConfiguration configuration) {
        Project project = configuration.getProject();

        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        List<BeforeRunTask> tasks = new ArrayList<BeforeRunTask>(manager.getBeforeRunTasks(configuration));

        Optional<BeforeRunTask> oldGradleTask = tasks.stream().filter(t -> {
            return isDuplicateMavenTask(project, t);
        }).findAny();

        if (!oldGradleTask.isPresent()) {
            tasks.add(createTask(project));
            manager.setBeforeRunTasks(configuration, tasks, false);
        }
    }

    /**
     * Example: "a/libs,b/libs" is split into two folders. The direct entries of each existing
     * folder, files and subfolders alike, are collected by absolute path. Empty or missing folders
     * add nothing, and the result can be an empty string.
     */
    public static String analyzeGradleArtifactPath(String artifactPath) {
        // 多制品
        Set<String> artifacts = new HashSet<>();
        Set<String> artifactDirectory = new HashSet<>();
        if (artifactPath.indexOf(",") > -1) {
            artifactDirectory.addAll(Lists.newArrayList(org.apache.commons.lang3.StringUtils.split(artifactPath, ",")));
        } else {
            artifactDirectory.add(artifactPath);
        }

        artifactDirectory.forEach(s -> {
            if (org.apache.commons.lang3.StringUtils.isNoneEmpty(s)) {
                File file = new File(s);
                File[] files = file.listFiles();
                if (files != null) {
                    Arrays.stream(files).forEach(item -> {
                        artifacts.add(item.getAbsolutePath());
                    });

                }

            }
        });
        return org.apache.commons.lang3.StringUtils.join(artifacts, ",");
    }

    /**
     * Every Gradle before-run task with a non-blank project path is queried. If a query fails,
     * <projectPath>/build/libs is assumed instead. When no path is gathered at all,
     * defaultPathOrUrl is returned.
     */
    public static String setArtifactPath(String defaultPathOrUrl, RunProcessHandler runProcessHandler, AlibabaCloudRunConfigurationBase runConfiguration) {
        Set<String> gradleBuildPath = new HashSet<>();

        runConfiguration.getBeforeRunTasks().stream().forEach(o -> {
            if (o instanceof ExternalSystemBeforeRunTask) {
                ExternalSystemBeforeRunTask gradleTask = (ExternalSystemBeforeRunTask) o;
                if (gradleTask.getProviderId() == GradleBeforeRunTaskProvider.ID) {
                    String projectPath = gradleTask.getTaskExecutionSettings().getExternalProjectPath();
                    runProcessHandler.debug("project path for gradle task is " + projectPath);
                    // This return leaves only the current lambda call, so the task is skipped and
                    // the loop goes on to the next one.
                    if (StringUtils.isBlank(projectPath)) {
                        return;
                    }

                    GradleConnector connector = GradleConnector.newConnector();
                    connector.forProjectDirectory(new File(projectPath));
                        ProjectConnection connection = connector.connect();
                        try {

                            // Candidate JDK homes are written to the debug log for diagnosis only.
                            JavaHomeFinder.suggestHomePaths().stream().forEach(s -> {
                                    runProcessHandler.debug(s);
                            });

                            ModelBuilder<GradleProject> modelBuilder = connection.model(GradleProject.class);
                            // When a project SDK is set, its home becomes the Java home for the
                            // Gradle model query. With no project SDK, this line throws, which
                            // lands in the catch below and takes the fallback path.
                            String possibleJavaHome = ProjectRootManager.getInstance(runConfiguration.getProject()).getProjectSdk().getHomePath();
                            runProcessHandler.debug("Java Home " + possibleJavaHome);
                            if (org.apache.commons.lang3.StringUtils.isNoneEmpty(possibleJavaHome)) {
                                modelBuilder.setJavaHome(new File(possibleJavaHome));
                            }


                            // The task's VM options, if any, are passed as JVM arguments for the
                            // model query.
                            String possibleVmOptions = gradleTask.getTaskExecutionSettings().getVmOptions();
                            runProcessHandler.debug("Vm Options " + possibleVmOptions);

                            if (org.apache.commons.lang3.StringUtils.isNoneEmpty(possibleVmOptions)) {
                                modelBuilder.setJvmArguments(possibleVmOptions);
                            }

                            GradleProject project = modelBuilder.get();

                            // The comparison ignores case. When the task targets the root project,
                            // every module's libs folder is gathered; otherwise the predicate
                            // keeps only modules whose directory is the same file as projectPath.
                            if (projectPath.equalsIgnoreCase(project.getProjectDirectory().getAbsolutePath())) {
                                // root 路径
                                addChildrenModuleBuildPath(project, gradleBuildPath, null);
                            } else {
                                // 只收集与 projectPath 相同的模块
                                addChildrenModuleBuildPath(project, gradleBuildPath, modulePath -> {
                                    try {
                                        // isSameFile treats different spellings of one location as
                                        // equal. An IOException, e.g. for a path that does not
                                        // exist, counts as no match.
                                        return Files.isSameFile(Paths.get(projectPath), Paths.get((String)modulePath));
                                    } catch (IOException e) {
                                        return false;
                                    }
                                });
                            }
                        } catch (Exception e) {
                            runProcessHandler.debug("failed to fetch gradle project,  " + e.getMessage() + "\n"
                                    + (e.getCause() == null ? "" : e.getCause().getMessage()));
                            gradleBuildPath.add(projectPath + File.separator + getBuildPath("build"));
                        } finally {
                            // The connection is closed on success and failure alike, so the Gradle
                            // connection is not left open.
                            connection.close();
                        }
                    }
                }
        });


        if (gradleBuildPath.size() == 0) {
            gradleBuildPath.add(defaultPathOrUrl);
        }
        return org.apache.commons.lang3.StringUtils.join(gradleBuildPath, ",");
    }

    /**
     * Example: "/p/build" becomes "/p/build/libs".
     */
    private static String getBuildPath(String buildDirectory) {
        return buildDirectory + File.separator + "libs";
    }

    /**
     * Walks the module tree depth first, testing each module's absolute directory; a null
     * predicate accepts every module. Children are visited even when their parent is rejected, so
     * a nested module can still match.
     */
    private static void addChildrenModuleBuildPath(GradleProject project, Set<String> gradleBuildPath, Predicate predicate) {
        if (project == null) {
            return;
        }
        if (predicate != null) {
            if (predicate.test(project.getProjectDirectory().getAbsolutePath())) {
                gradleBuildPath.add(getBuildPath(project.getBuildDirectory().getAbsolutePath()));
            }
        } else {
            gradleBuildPath.add(getBuildPath(project.getBuildDirectory().getAbsolutePath()));
        }
        if (project.getChildren() == null || project.getChildren().size() == 0) {
            return;
        }
        project.getChildren().getAll().stream().forEach(module -> {
            addChildrenModuleBuildPath(module, gradleBuildPath, predicate);
        });
    }
}
