// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.execution;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import org.jetbrains.idea.maven.utils.MavenUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Runs Maven goals of a project with the mvn command, in the background. */
public class MavenRunner {
    private static final Logger LOG = Logger.getInstance(MavenRunner.class);
    private static final Map<Project, MavenRunner> RUNNERS = new ConcurrentHashMap<>();
    private final MavenRunnerSettings settings = new MavenRunnerSettings();

    public static MavenRunner getInstance(Project project) {
        return RUNNERS.computeIfAbsent(project, p -> new MavenRunner());
    }

    public MavenRunnerSettings getSettings() {
        return settings;
    }

    /** Runs the goals; onComplete runs when they succeeded. */
    public void run(MavenRunnerParameters parameters, MavenRunnerSettings settings, Runnable onComplete) {
        // Unlike the IDE's runner, which shows the run in a console, this stub starts mvn on a
        // daemon thread and logs its output, and the settings argument and profiles are ignored.
        Thread thread = new Thread(() -> {
            try {
                // The Maven home set in the general settings is not consulted here, only the
                // environment.
                File home = MavenUtil.resolveMavenHomeDirectory(null);
                List<String> command = new ArrayList<>();
                command.add(home == null ? "mvn" : new File(home, "bin/mvn").getPath());
                command.add("-B");
                command.add("-f");
                command.add(parameters.getPomFileName());
                command.addAll(parameters.getGoals());
                Process process = new ProcessBuilder(command).directory(new File(parameters.getWorkingDirPath()))
                        .redirectErrorStream(true).start();
                new BufferedReader(new InputStreamReader(process.getInputStream())).lines().forEach(LOG::info);
                if (process.waitFor() != 0) {
                    LOG.warn(String.join(" ", command) + " failed");
                } else if (onComplete != null) {
                    onComplete.run();
                }
            } catch (Exception e) {
                com.intellij.openapi.diagnostic.Logger.getInstance(MavenRunner.class).warn("maven run failed", e);
            }
        }, "maven-runner");
        thread.setDaemon(true);
        thread.start();
    }
}
