/*
 * Locates the packaged artifact that a Maven build of a given pom produced. getArtifact reads the
 * pom with MavenXpp3Reader and takes the profile ids from the goal's -P option. From those two it
 * works out the output directory and the expected file name, each by the same precedence: an
 * active profile's build setting, then the project build, then the Maven default. If no file of
 * that name exists, it falls back to the newest file in the output directory whose name ends with
 * the packaging type.
 */
package com.tordenix.intellij.util;

import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.model.Build;
import org.apache.maven.model.BuildBase;
import org.apache.maven.model.Model;
import org.apache.maven.model.Profile;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;

public class EdasMavenUtils {
    /**
     * Group 1 captures the text after the first -P, spaces allowed, up to the next whitespace; for
     * "clean package -P dev,prod" it is "dev,prod".
     */
    private static final Pattern PROFILE_PATTERN = Pattern.compile("-P\\s*([^\\s]+)\\s*");

    /**
     * Profiles are parsed first because both the directory and the name lookups consult them. The
     * method throws when neither the expected name nor any file matching the packaging is found.
     */
    public static String getArtifact(String pom, String goal) throws Exception {
        String projectDir = new File(pom).getParent();
        Model pomModel = parsePom(pom);
        String[] activeProfiles = getActiveProfiles(goal);
        String targetDir = getTargetDir(projectDir, pomModel, activeProfiles);
        String artifactName = getArtifactName(pomModel, activeProfiles);

        // Example: with no finalName or directory set, artifactId app, version 1.0 and packaging
        // jar, this gives <pom folder>/target/app-1.0.jar.
        String artifactDetectByPom = targetDir + File.separator + artifactName;
        File artifactFile = new File(artifactDetectByPom);
        if (artifactFile.exists()) {
            return artifactDetectByPom;
        }

        // try to detect artifact by packaging type
        String packaging = pomModel.getPackaging();
        String artifactLastModify = null;
        long time = 0;
        File parent = new File(targetDir);
        // listFiles returns null when the directory is absent or unreadable, so a missing output
        // directory leaves the fallback with nothing and leads to the exceptions below.
        File[] targetFiles = parent.listFiles();
        if (targetFiles != null) {
            for (File file : targetFiles) {
                // Only the suffix is tested, so for packaging jar any file ending in "jar"
                // qualifies. The latest modification time wins, and on equal times the first file
                // seen is kept.
                if (file.isFile() && file.getName().endsWith(packaging)) {
                    long lastModify = file.lastModified();
                    if (lastModify > time) {
                        artifactLastModify = file.getAbsolutePath();
                        time = lastModify;
                    }
                }
            }
        }

        if (artifactLastModify == null) {
            // A pom-packaged parent builds no deployable file, hence the hint to put the build
            // task in a child module.
            if ("pom".equalsIgnoreCase(packaging)) {
                throw new Exception("Need to specify maven build task in child module");
            }
            throw new Exception("No artifact is found");
        }

        return artifactLastModify;
    }

    /**
     * Precedence is a non-blank finalName from an active profile, then the project build's
     * finalName, then artifactId-version; packaging is always appended after a dot.
     */
    private static String getArtifactName(Model pomModel, String[] activeProfiles) {
        String packaging = pomModel.getPackaging();
        // project's <artifactId> tag is required
        String artifactId = pomModel.getArtifactId();
        String version = pomModel.getVersion();
        // profiles's <finalName> tag is optional
        String finalName = null;
        // Profiles are visited in command-line order and each match overwrites finalName, so the
        // last listed active profile with a non-blank finalName wins.
        for (String activeProfile : activeProfiles) {
            List<Profile> pomProfiles = pomModel.getProfiles();
            for (Profile pomProfile : pomProfiles) {
                if (!activeProfile.equals(pomProfile.getId())) {
                    continue;
                }
                BuildBase buildBase = pomProfile.getBuild();
                if (buildBase == null) {
                    continue;
                }
                if (!StringUtils.isBlank(buildBase.getFinalName())) {
                    finalName = buildBase.getFinalName();
                }
            }
        }
        if (finalName != null) {
            return finalName + "." + packaging;
        }
        // project's <finalName> tag is optional
        Build build = pomModel.getBuild();
        if (build != null && !StringUtils.isBlank(build.getFinalName())) {
            finalName = build.getFinalName();
            return finalName + "." + packaging;
        }
        // default value for artifact name
        return artifactId + "-" + version + "." + packaging;
    }

    /**
     * Parse or read errors propagate out of getArtifact unchanged.
     */
    private static Model parsePom(String pom) throws Exception {
        MavenXpp3Reader reader = new MavenXpp3Reader();
        return reader.read(new FileReader(pom));
    }

    /**
     * Uses the same precedence as getArtifactName, applied to the build directory: the last active
     * profile with one, then the project build, then "target". Relative values are joined onto the
     * pom's folder.
     */
    private static String getTargetDir(String projectDir, Model pomModel, String[] activeProfiles) {
        String path = null;
        for (String activeProfile : activeProfiles) {
            List<Profile> pomProfiles = pomModel.getProfiles();
            for (Profile pomProfile : pomProfiles) {
                if (!activeProfile.equals(pomProfile.getId())) {
                    continue;
                }
                BuildBase buildBase = pomProfile.getBuild();
                if (buildBase == null) {
                    continue;
                }
                if (!StringUtils.isBlank(buildBase.getDirectory())) {
                    path = buildBase.getDirectory();
                }
            }
        }
        if (path != null) {
            if (isAbsolutePath(path)) {
                return path;
            }
            return projectDir + File.separator + path;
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

    /**
     * A path counts as absolute only when it begins with File.separator; anything else is joined
     * onto projectDir.
     */
    private static boolean isAbsolutePath(String path) {
        return path != null && path.startsWith(File.separator);
    }

    /**
     * Only the first -P occurrence is read. With none, the empty array makes both resolvers skip
     * profile lookup; "-Pdev,test" yields ["dev", "test"].
     */
    private static String[] getActiveProfiles(String goal) {
        Matcher matcher = PROFILE_PATTERN.matcher(goal);
        if (!matcher.find()) {
            return new String[0];
        }
        String profiles = matcher.group(1);
        return profiles.split(",");
    }
}
