/*
 * Adds a Gradle build step to run configurations and finds where the build puts its artifacts.
 * addGradleBeforeRunTask adds the "clean build" task from createTask unless an enabled Gradle task
 * is already present. setArtifactPath reads the before-run tasks back, asks the Gradle Tooling API
 * for each project's module tree and collects the build/libs directories;
 * analyzeGradleArtifactPath expands such a comma-separated directory list into the files inside.
 * Paths are joined with commas and gathered in HashSets, so duplicates drop out and order is not
 * kept.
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
     * The task is enabled and runs "clean" then "build" at the project's base path, with empty VM
     * options and script parameters.
     */
    public static BeforeRunTask createTask(Project project) {
        ExternalSystemBeforeRunTask task = new ExternalSystemBeforeRunTask(
                GradleBeforeRunTaskProvider.ID, GradleConstants.SYSTEM_ID);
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
     * A project counts as Gradle if either the Groovy or the Kotlin build script is directly in
     * its base directory; subdirectories are not searched.
     */
    public static boolean isGradleProject(Project project) {
        String buildGradlePath = project.getBasePath() +  File.separator + "build.gradle";
        File file = new File(buildGradlePath);
        if(file.exists()) {
            return true;
        }
        buildGradlePath = project.getBasePath() +  File.separator + "build.gradle.kts";
        return new File(buildGradlePath).exists();
    }

    /**
     * Fixed conventional location, e.g. "/work/app/build/libs"; unlike setArtifactPath, it ignores
     * a custom build directory.
     */
    public static String getBuildDir(Project project) {
        return project.getBasePath() + File.separator + "build" + File.separator + "libs";
    }

    /**
     * Any enabled task from the Gradle before-run provider counts, whatever its task names or
     * project path; a disabled one does not stop a new task from being added.
     */
    private static boolean isDuplicateMavenTask(Project project, BeforeRunTask beforeRunTask) {
        if (beforeRunTask.getProviderId().equals(GradleBeforeRunTaskProvider.ID)) {
            ExternalSystemBeforeRunTask task = (ExternalSystemBeforeRunTask)beforeRunTask;
            return task.isEnabled();
        }
        return false;
    }

    public static void addGradleBeforeRunTask(RunConfiguration configuration) {
        Project project = configuration.getProject();
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);

        // The list is copied so the new task can be appended before the list is written back
        // through setBeforeRunTasks.
        List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(configuration));
        Optional<BeforeRunTask> oldGradleTask = (Optional<BeforeRunTask>)(tasks.stream()
                .filter(t -> isDuplicateMavenTask(project, t))
                .findAny());
        if (!oldGradleTask.isPresent()) {
            tasks.add(GradleProjectUtils.createTask(project));
            manager.setBeforeRunTasks(configuration, tasks, false);
        }
    }

    public static String analyzeGradleArtifactPath(String artifactPath) {
        Set<String> artifacts = new HashSet<>();
        Set<String> artifactDirectory = new HashSet<>();
        // The commons-lang split drops empty tokens, so "a,,b" yields two directories.
        if (artifactPath.indexOf(",") > -1) {
            artifactDirectory.addAll(Lists.newArrayList(org.apache.commons.lang3.StringUtils.split(artifactPath, ",")));
        } else {
            artifactDirectory.add(artifactPath);
        }

        // Each entry is listed one level deep and only regular files are kept. Example: "out/libs"
        // holding app.jar and a folder tmp gives only the absolute path of app.jar. An entry that
        // is not a readable directory gets a null listing and adds nothing.
        artifactDirectory.forEach(s -> {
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


    public static String setArtifactPath(String defaultPathOrUrl, RunProcessHandler runProcessHandler,
    AlibabaCloudRunConfigurationBase runConfiguration) {
        Set<String> gradleBuildPath = new HashSet<>();
        // Each external-system before-run task is examined; the provider check and a non-blank
        // project path decide whether the Tooling API is queried for it.
        runConfiguration.getBeforeRunTasks().stream().forEach(o -> {
            if(o instanceof ExternalSystemBeforeRunTask) {
                ExternalSystemBeforeRunTask gradleTask = (ExternalSystemBeforeRunTask)o;
                if(gradleTask.getProviderId() != GradleBeforeRunTaskProvider.ID) {
                    return;
                }
                String projectPath = gradleTask.getTaskExecutionSettings().getExternalProjectPath();
                runProcessHandler.debug("project path for gradle task is " + projectPath);
                if(StringUtils.isBlank(projectPath)) {
                    return;
                }

                GradleConnector connector = GradleConnector.newConnector();
                connector.forProjectDirectory(new File(projectPath));

                // One connection is opened for each task, and the finally block closes it on every
                // path, including failures.
                ProjectConnection connection = connector.connect();
                try {
                    // The suggested JDK homes are only written to debug output; they do not affect
                    // the model request.
                    JavaHomeFinder.suggestHomePaths().stream().forEach(s->{
                        runProcessHandler.debug(s);
                    });
                    ModelBuilder<GradleProject> modelBuilder = connection.model(GradleProject.class);
                    // When non-empty, the project SDK's home becomes the Java home for the model
                    // request, and the task's VM options become its JVM arguments.
                    String possibleJavaHome = ProjectRootManager.getInstance(runConfiguration.getProject())
                            .getProjectSdk().getHomePath();
                    runProcessHandler.debug("Java Home " + possibleJavaHome);
                    if (org.apache.commons.lang3.StringUtils.isNoneEmpty(possibleJavaHome)) {
                        modelBuilder.setJavaHome(new File(possibleJavaHome));
                    }
                    String possibleVmOptions = gradleTask.getTaskExecutionSettings().getVmOptions();
                    runProcessHandler.debug("Vm Options " + possibleVmOptions);
                    if (org.apache.commons.lang3.StringUtils.isNoneEmpty(possibleVmOptions)) {
                        modelBuilder.setJvmArguments(possibleVmOptions);
                    }
                    GradleProject project = modelBuilder.get();
                    // If the task points at the root project directory, compared as
                    // case-insensitive strings, the build/libs of every module in the tree is
                    // collected.
                    if (projectPath
                            .equalsIgnoreCase(project.getProjectDirectory().getAbsolutePath())) {
                        addChildrenModuleBuildPath(project, gradleBuildPath, null);
                    } else {
                        // only take the module whose directory is the task's project path
                        addChildrenModuleBuildPath(project, gradleBuildPath, (Predicate<String>)modulePath -> {
                            try {
                                // isSameFile resolves both paths on disk, so a trailing slash or a
                                // link to the same directory still matches; an I/O error, such as
                                // a missing path, counts as no match.
                                return Files.isSameFile(Paths.get(projectPath), Paths.get(modulePath));
                            } catch (IOException e1) {
                                return false;
                            }
                        });
                    }

                } catch (Exception e) {
                    runProcessHandler.debug("failed to fetch gradle project,  " + e.getMessage() + "\n"
                                    + (e.getCause() != null ? e.getCause().getMessage() : ""));
                    // Any failure while fetching the model falls back to the conventional path,
                    // e.g. "/work/app" gives "/work/app/build/libs".
                    gradleBuildPath.add(projectPath + File.separator + getBuildPath("build"));

                } finally {
                    connection.close();
                }
            }
        });

        // If no Gradle task contributed a path, the caller's default is returned unchanged as the
        // only entry.
        if(gradleBuildPath.size() ==0) {
            gradleBuildPath.add(defaultPathOrUrl);
        }

        return org.apache.commons.lang3.StringUtils.join(gradleBuildPath, ",");
    }

    private static String getBuildPath(String buildDirectory) {
        return buildDirectory + File.separator + "libs";
    }
    /**
     * Walks the module tree depth-first. A null predicate adds every module's "<buildDir>/libs";
     * otherwise only modules whose directory passes the test are added. The build directory comes
     * from the Gradle model, so custom build directories are respected.
     */
    private static void addChildrenModuleBuildPath(GradleProject project, Set<String> gradleBuildPath , Predicate predicate) {
        if (project == null) {
            return ;
        }

        String buildDirectory = project.getBuildDirectory().getAbsolutePath();
        String buildPath = getBuildPath(buildDirectory);
        if(predicate != null) {
            if (predicate.test(project.getProjectDirectory().getAbsolutePath())) {
                gradleBuildPath.add(buildPath);
            }
        } else {
            gradleBuildPath.add(buildPath);
        }

        if (project.getChildren() == null || project.getChildren().size() == 0) {
            return ;
        } else {
            project.getChildren().getAll().stream().forEach(module->
                    addChildrenModuleBuildPath(module, gradleBuildPath, predicate)
            );
        }


    }


}
