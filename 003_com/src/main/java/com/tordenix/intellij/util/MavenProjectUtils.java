/*
 * Configures Maven before-run tasks for IDE run configurations and locates the artifact a Maven
 * build produces. getArtifact reads pom.xml with the Maven model reader and takes the active
 * profiles from the -P switch in the task goal. It combines the profile or build output directory
 * with the final name, and if that file is missing it takes the newest file in the output
 * directory whose name ends with the packaging. setEcsMavenTarget, getMavenTargetStr and
 * fixHostMavenTargetPath scan a configuration's Maven before-run tasks and call getArtifact. When
 * that fails or gives nothing, they fall back to getTargetPath on the IDE's first root Maven
 * project.
 */
package com.tordenix.intellij.util;

import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.ecs.DeployEcsModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.maven.model.Build;
import org.apache.maven.model.BuildBase;
import org.apache.maven.model.Model;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.Profile;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTask;
import org.jetbrains.idea.maven.tasks.MavenBeforeRunTasksProvider;

public class MavenProjectUtils {
    private static Logger logger = LogManager.getLogger(MavenProjectUtils.class);

    private static final String POM_FILE = "pom.xml";
    /**
     * Goal used by addMavenPackageBeforeRunTask; createMavenTask takes its goal from the caller
     * instead.
     */
    private static final String DEFAULT_MAVEN_GOAL = "clean install";

    public static boolean isMavenProject(Project project) {
        return MavenProjectsManager.getInstance(project).isMavenizedProject();
    }

    /**
     * Appends an enabled Maven task running clean install on the pom.xml at the project base path,
     * only when no enabled Maven task is present; a disabled one does not count.
     */
    public static void addMavenPackageBeforeRunTask(RunConfiguration configuration) {
        Project project = configuration.getProject();
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(configuration));

        Optional<BeforeRunTask> oldMavenTask = tasks.stream().filter(t -> isDuplicateMavenTask(project, t)).findAny();
        if (!oldMavenTask.isPresent()) {
            MavenBeforeRunTask task = new MavenBeforeRunTask();
            task.setEnabled(true);
            task.setProjectPath(project.getBasePath() + File.separator + POM_FILE);
            task.setGoal(DEFAULT_MAVEN_GOAL);
            tasks.add(task);
            manager.setBeforeRunTasks(configuration, tasks, false);
        }
    }

    /**
     * Matches enabled tasks from the Maven provider; the project argument is not used.
     */
    private static boolean isDuplicateMavenTask(Project project, BeforeRunTask beforeRunTask) {
        if (beforeRunTask.getProviderId().equals(MavenBeforeRunTasksProvider.ID)) {
            MavenBeforeRunTask mavenTask = (MavenBeforeRunTask) beforeRunTask;
            return mavenTask.isEnabled();
        }
        return false;
    }

    /**
     * With several root projects only the first one returned by the manager is used; the result is
     * null when the IDE has imported none.
     */
    public static MavenProject getMavenProject(Project project) {
        List<MavenProject> mavenProjects = MavenProjectsManager.getInstance(project).getRootProjects();
        if (mavenProjects.size() > 0) {
            logger.debug(String.format("Maven projects count:[ %s ]", mavenProjects.size()));
            return mavenProjects.get(0);
        }
        return null;
    }

    /**
     * Example: build directory /p/target, final name demo-1.0 and packaging jar give
     * /p/target/demo-1.0.jar; the path is only built, not checked for existence.
     */
    public static String getTargetPath(MavenProject mavenProject) {
        if (mavenProject != null) {
            String path = new File(mavenProject.getBuildDirectory()) + File.separator;
            String fileName = mavenProject.getFinalName() + "." + mavenProject.getPackaging();
            logger.debug(String.format("after artifact is null [ %s ]", path + fileName));
            return path + fileName;
        }
        return null;
    }

    public static String getTargetName(MavenProject mavenProject) {
        return mavenProject == null ? null : mavenProject.getFinalName() + "." + mavenProject.getPackaging();
    }

    /**
     * The pom's parent folder is the project directory used to resolve relative output
     * directories; pom read or parse errors propagate to the caller.
     */
    public static String getArtifact(String pom, String goal) throws Exception {
        logger.debug(String.format("pom file path :[ %s ]", pom));
        String projectDir = new File(pom).getParent();
        Model pomModel = parsePom(pom);
        String[] activeProfiles = getActiveProfiles(goal);
        String targetDir = getTargetDir(projectDir, pomModel, activeProfiles);
        String artifactName = getArtifactName(pomModel, activeProfiles);

        String artifactDetectByPom = targetDir + File.separator + artifactName;
        logger.debug(String.format("target file path by pom file :[ %s ]", artifactDetectByPom));

        // 1. 先检查 pom.xml 文件里面指定的 target 文件是否存在
        File artifactFile = new File(artifactDetectByPom);
        // A predicted file that exists wins, even when an earlier build left it there.
        if (artifactFile.exists()) {
            return artifactDetectByPom;
        }

        // 2. 获取最后更新的包
        String packaging = pomModel.getPackaging();
        String artifactLastModify = null;
        // Example: with packaging jar and a target folder holding demo.jar modified at 100 and
        // demo-sources.jar modified at 200, both names end with jar, so the newer demo-sources.jar
        // is returned. A tie keeps the file seen first, since only a strictly later time replaces
        // it.
        long time = 0;
        File parent = new File(targetDir);
        if (parent.listFiles() != null) {
            for (File file : parent.listFiles()) {
                if (file.isFile() && file.getName().endsWith(packaging)) {
                    long lastModify = file.lastModified();
                    if (lastModify > time) {
                        artifactLastModify = file.getAbsolutePath();
                        time = lastModify;
                    }
                }
            }
        }
        // A missing output directory or one with no matching file ends here; the callers in this
        // class catch this exception and use the IDE-model fallback.
        if (artifactLastModify == null) {
            throw new Exception("No artifact is found");
        }
        return artifactLastModify;
    }

    /**
     * Name priority: a finalName from an active profile, where the last matching profile in -P
     * order wins; then the build's finalName; then artifactId-version. The jar-with-dependencies
     * suffix applies only to the latter two. Example: artifactId demo, version 1.0, packaging jar
     * and an assembly plugin with jar-with-dependencies but no finalName give
     * demo-1.0-jar-with-dependencies.jar.
     */
    private static String getArtifactName(Model pomModel, String[] activeProfiles) {
        // resolve artifact name from model
        String packaging = pomModel.getPackaging();
        String artifactId = pomModel.getArtifactId();
        String version = pomModel.getVersion();
        String finalName = null;
        for (String activeProfile : activeProfiles) {
            List<Profile> pomProfiles = pomModel.getProfiles();
            for (Profile pomProfile : pomProfiles) {
                if (!activeProfile.equals(pomProfile.getId())) {
                    continue;
                }
                BuildBase buildBase = pomProfile.getBuild();
                if (buildBase != null && !StringUtils.isBlank(buildBase.getFinalName())) {
                    finalName = buildBase.getFinalName();
                }
            }
        }
        if (finalName != null) {
            return finalName + "." + packaging;
        }
        Build build = pomModel.getBuild();
        boolean hasDependencyJar = false;
        if (build != null) {
            List<Plugin> plugins = build.getPlugins();
            for (Plugin plugin : plugins) {
                if (!"org.apache.maven.plugins".equals(plugin.getGroupId()) || !"maven-assembly-plugin"
                        .equals(plugin.getArtifactId())) {
                    continue;
                }
                Object cfg = plugin.getConfiguration();
                // Only a plugin configuration held as an Xpp3Dom tree is searched for
                // descriptorRefs; any other form leaves hasDependencyJar false.
                if (cfg instanceof Xpp3Dom) {
                    Xpp3Dom cfgDom = (Xpp3Dom) cfg;
                    Xpp3Dom descriptorRefs = cfgDom.getChild("descriptorRefs");
                    if (descriptorRefs != null) {
                        Xpp3Dom[] refs = descriptorRefs.getChildren();
                        for (Xpp3Dom ref : refs) {
                            if ("jar-with-dependencies".equals(ref.getValue())) {
                                hasDependencyJar = true;
                                break;
                            }
                        }
                    }
                }
                // The scan stops after the first maven-assembly-plugin entry, whether or not that
                // entry declared jar-with-dependencies.
                break;
            }
        }
        if (build != null && !StringUtils.isBlank(build.getFinalName())) {
            if (hasDependencyJar) {
                finalName = build.getFinalName() + "-jar-with-dependencies";
            } else {
                finalName = build.getFinalName();
            }
            return finalName + "." + packaging;
        }
        if (hasDependencyJar) {
            return artifactId + "-" + version + "-jar-with-dependencies." + packaging;
        }
        return artifactId + "-" + version + "." + packaging;
    }

    /**
     * The pom is read as written, so values inherited from a parent pom or given as property
     * expressions are not resolved.
     */
    private static Model parsePom(String pom) throws Exception {
        MavenXpp3Reader reader = new MavenXpp3Reader();
        return reader.read(new FileReader(pom));
    }

    /**
     * Directory priority: the last active profile with a build directory, then the build's
     * directory, then target under the project directory. Example: project directory /p and
     * directory out give /p/out, while /opt/out is returned unchanged.
     */
    private static String getTargetDir(String projectDir, Model pomModel, String[] activeProfiles) {
        // resolve target directory
        String path = null;
        for (String activeProfile : activeProfiles) {
            List<Profile> pomProfiles = pomModel.getProfiles();
            for (Profile pomProfile : pomProfiles) {
                if (!activeProfile.equals(pomProfile.getId())) {
                    continue;
                }
                BuildBase buildBase = pomProfile.getBuild();
                if (buildBase != null && !StringUtils.isBlank(buildBase.getDirectory())) {
                    path = buildBase.getDirectory();
                }
            }
        }
        if (path != null) {
            if (isAbsolutePath(path)) {
                return path;
            } else {
                return projectDir + File.separator + path;
            }
        }
        Build build = pomModel.getBuild();
        if (build != null && !StringUtils.isBlank(build.getDirectory())) {
            path = build.getDirectory();

            if (isAbsolutePath(path)) {
                return path;
            } else {
                return projectDir + File.separator + path;
            }
        }
        return projectDir + File.separator + "target";
    }

    private static boolean isAbsolutePath(String path) {
        // A path counts as absolute only when it begins with the separator character.
        return path != null && path.startsWith(File.separator);
    }

    /**
     * Captures the text after -P up to the next whitespace; spaces between -P and the profile
     * names are allowed.
     */
    private static final Pattern PROFILE_PATTERN = Pattern.compile("-P\\s*([^\\s]+)\\s*");

    /**
     * Example: goal "clean install -P prod,test" yields prod and test. Only the first -P is read,
     * and a goal without one gives an empty array, so the pom's default build settings apply.
     */
    private static String[] getActiveProfiles(String goal) {
        Matcher matcher = PROFILE_PATTERN.matcher(goal);
        if (!matcher.find()) {
            return new String[0];
        }
        String profiles = matcher.group(1);
        return profiles.split(",");
    }

    /**
     * Acts only for the maven deploy type and only when the IDE knows at least one root Maven
     * project. For every Maven before-run task it copies the goal and sets the target path, so
     * with several such tasks the last one decides. When getArtifact fails or gives no usable
     * path, the target comes from getTargetPath on the first root project and may be null.
     */
    public static void setEcsMavenTarget(DeployEcsModel deployEcsModel, AlibabaCloudRunConfigurationBase configuration) {
        if (!"maven".equals(deployEcsModel.getDeployType())) {
            return;
        }

        List<MavenProject> rootProjects = MavenProjectsManager.getInstance(configuration.getProject()).getRootProjects();

        if (rootProjects.size() > 0) {
            RunManagerEx manager = RunManagerEx.getInstanceEx(configuration.getProject());
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(configuration));
            for (BeforeRunTask task : tasks) {
                if (task instanceof MavenBeforeRunTask) {
                    MavenBeforeRunTask mavenTask = (MavenBeforeRunTask) task;
                    deployEcsModel.setGoals(mavenTask.getGoal());

                    String artifact = null;
                    try {
                        artifact = MavenProjectUtils.getArtifact(mavenTask.getProjectPath(), mavenTask.getGoal());
                    } catch (Exception e) {
                        // The failure is only logged at debug level; the fallback below still sets
                        // a target.
                        logger.debug("get artifact failed", e);
                    }
                    if (artifact != null && !StringUtils.isBlank(artifact)) {
                        deployEcsModel.setTargetPath(artifact);
                    } else {
                        MavenProject mavenProject = MavenProjectUtils.getMavenProject(configuration.getProject());
                        deployEcsModel.setTargetPath(MavenProjectUtils.getTargetPath(mavenProject));
                    }
                }
            }
        }
    }

    /**
     * Runs the same scan as setEcsMavenTarget but returns the path instead of storing it. The
     * result is null when there are no root Maven projects or no Maven before-run tasks; otherwise
     * it comes from the last Maven task.
     */
    public static String getMavenTargetStr(Project project, AlibabaCloudRunConfigurationBase configuration) {
        String target = null;
        List<MavenProject> rootProjects = MavenProjectsManager.getInstance(project).getRootProjects();
        if (rootProjects.size() > 0) {
            RunManagerEx manager = RunManagerEx.getInstanceEx(project);
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(configuration));
            for (BeforeRunTask task : tasks) {
                if (task instanceof MavenBeforeRunTask) {
                    MavenBeforeRunTask mavenTask = (MavenBeforeRunTask) task;
                    String artifact = null;
                    try {
                        artifact = MavenProjectUtils.getArtifact(mavenTask.getProjectPath(), mavenTask.getGoal());
                    } catch (Exception e) {
                        logger.debug("get artifact failed", e);
                    }
                    if (artifact != null && !StringUtils.isBlank(artifact)) {
                        target = artifact;
                    } else {
                        MavenProject mavenProject = MavenProjectUtils.getMavenProject(configuration.getProject());
                        target = MavenProjectUtils.getTargetPath(mavenProject);
                    }
                }
            }
        }
        return target;
    }

    public static void fixHostMavenTargetPath(UploadDeployModel model, Project project, AlibabaCloudRunConfigurationBase configuration) {
        // support maven uploads only
        if (model.getUploadType() != BuildType.MAVEN) {
            return;
        }

        // The model's path is replaced only when a Maven target was found; a null result keeps the
        // existing path.
        String target = getMavenTargetStr(project, configuration);
        if (target!= null) {
            model.setPathOrUrl(target);
        }
    }

    public static void whenMavenRadioButtonSelected(@NotNull RunConfiguration configuration, UploadDeployModel model) {
        // The path comes from the IDE's first root Maven project and is null when none is
        // imported.
        MavenProject mavenProject = MavenProjectUtils.getMavenProject(configuration.getProject());
        model.setPathOrUrl(MavenProjectUtils.getTargetPath(mavenProject));
        model.setUploadType(BuildType.MAVEN);
    }

    /**
     * Unlike addMavenPackageBeforeRunTask, this uses the caller's goal and neither checks for an
     * existing Maven task nor registers the new one.
     */
    public static BeforeRunTask createMavenTask(Project project, String goal) {
        MavenBeforeRunTask task = new MavenBeforeRunTask();
        task.setEnabled(true);
        task.setProjectPath(project.getBasePath() + File.separator + POM_FILE);
        task.setGoal(goal);
        return task;
    }
}
