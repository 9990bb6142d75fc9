package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.core.lsp.model.testagent.MavenConfigResult;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.idea.maven.project.MavenGeneralSettings;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.idea.maven.utils.MavenUtil;

public class MavenConfigUtils {

    private static final Logger log = Logger.getInstance(MavenConfigUtils.class);

    /**
     * Retrieves the current Maven configuration for the given project.
     * Supports compatibility across two IntelliJ SDK versions:
     * - Up to build 241 <br/>
     * - Since build 242
     *
     * @param project IntelliJ project
     * @return The Maven configuration result containing Maven Home and Settings File paths.
     */
    public static MavenConfigResult getProjectMavenConfig(Project project) {
        MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(project);
        MavenGeneralSettings generalSettings = mavenProjectsManager.getGeneralSettings();

        MavenConfigResult result = new MavenConfigResult();
        // Builds numbered 241 and below take the direct MavenUtil calls; newer builds go through
        // reflection instead.
        if (ApplicationInfo.getInstance().getBuild().getBaselineVersion() <= 241) {
            // Adapt to SDK version 241 and earlier
            File mavenHomeFile = MavenUtil.resolveMavenHomeDirectory(generalSettings.getMavenHome());
            if (mavenHomeFile != null) {
                result.setMavenHome(mavenHomeFile.getAbsolutePath());
            }

            // Adapt to SDK version 241 and earlier
            File userSettingsFile = MavenUtil.resolveUserSettingsFile(generalSettings.getUserSettingsFile());
            // No null check here, unlike the Maven home above; this call assumes
            // resolveUserSettingsFile returns a file.
            result.setSettingsFileLocation(userSettingsFile.getAbsolutePath());
        } else {
            // Any failure in the reflective path is logged and the partly filled result is still
            // returned.
            try {
                // Newer SDKs expose the Maven home through a home type, looked up reflectively
                Method getMavenHomeType = ReflectUtil.getMethod(MavenGeneralSettings.class, "getMavenHomeType");
                if (getMavenHomeType != null) {
                    Object mavenHomeType = getMavenHomeType.invoke(generalSettings);
                    // The lookup uses the first interface the home type implements as the
                    // parameter type, so it depends on that interface order.
                    Method getMavenHomeFile = ReflectUtil.getMethod(MavenUtil.class, "getMavenHomeFile",
                            mavenHomeType.getClass().getInterfaces()[0]);
                    if (getMavenHomeFile != null) {
                        // Invoked with a null target, so getMavenHomeFile is treated as static;
                        // results that are not a File are ignored.
                        Object mavenHomeFile = getMavenHomeFile.invoke(null, mavenHomeType);
                        if (mavenHomeFile instanceof File) {
                            result.setMavenHome(((File) mavenHomeFile).getAbsolutePath());
                        }
                    }
                }

                File userSettingsFile = MavenUtil.resolveUserSettingsFile(generalSettings.getUserSettingsFile());
                result.setSettingsFileLocation(userSettingsFile.getAbsolutePath());
            } catch (Exception e) {
                log.error("getMavenConfigInternal error: " + e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Retrieves all currently active Maven profiles for the given project.
     * <p>
     * This method iterates through all Maven projects managed by the specified
     * {@link Project} and collects the IDs of the enabled profiles. The returned
     * set contains unique active Maven profile identifiers.
     *
     * @param project the IntelliJ IDEA project to inspect
     * @return a set of active Maven profile IDs; empty if none are enabled
     */
    public static Set<String> getMavenActiveProfiles(Project project) {
        // A set, so a profile enabled in several Maven projects appears once; with no projects the
        // result is empty.
        Set<String> activeProfiles = new HashSet<>();
        MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(project);
        mavenProjectsManager.getProjects().forEach(mavenProject ->
                activeProfiles.addAll(mavenProject.getActivatedProfilesIds().getEnabledProfiles()));
        return activeProfiles;
    }
}
