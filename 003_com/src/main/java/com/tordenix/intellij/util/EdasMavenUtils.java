/*
 * Finds the built artifact of a Maven project from its pom file and the goal string used to build
 * it. The goal's -P option names the active profiles. The output directory comes from the last
 * matching profile that has a build directory, else from the main build section, else from
 * "target" under the pom's folder. The newest file there whose name ends with the pom's packaging
 * is returned, and an exception is thrown when there is none.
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
     * Captures the text after the first -P up to whitespace, allowing spaces after -P; "-P
     * dev,test" and "-Pdev,test" both yield "dev,test".
     */
    private final static Pattern PROFILE_PATTERN = Pattern.compile("-P\\s*([^\\s]+)\\s*");

    public static String getArtifact(String pom, String goal) throws Exception {
        // Relative build directories resolve against this parent folder of the pom.
        String projectDir = new File(pom).getParent();
        Model pomModel = parsePom(pom);
        String[] activeProfiles = getActiveProfiles(goal);
        String targetDir = getTargetDir(projectDir, pomModel, activeProfiles);
        getArtifactName(pomModel, activeProfiles);
        String packaging = pomModel.getPackaging();
        String artifactLastModify = null;
        long time = 0;
        File parent = new File(targetDir);
        File[] files = parent.listFiles();
        if (null!=files){
            // Only regular files are compared, and the suffix test has no dot; with packaging
            // "jar", among the names ending in "jar" the one with the largest lastModified time
            // wins.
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
        if (artifactLastModify == null) {
            // For packaging "pom" the message asks for the build task to be run in a child module
            // instead.
            if ("pom".equalsIgnoreCase(packaging)) {
                throw new Exception("Need to specify maven build task in child module");
            }
            throw new Exception("No artifact is found");
        }
        return artifactLastModify;
    }


    /**
     * Builds the expected file name: the finalName from the last matching active profile, else
     * from the main build, else artifactId-version. Each gets "." and the packaging appended, e.g.
     * "demo-1.0.jar".
     */
    private static String getArtifactName(Model pomModel, String[] activeProfiles) {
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
        } else {
            Build build = pomModel.getBuild();
            if (build != null && !StringUtils.isBlank(build.getFinalName())) {
                finalName = build.getFinalName();
                return finalName + "." + packaging;
            }
        }
        return artifactId + "-" + version + "." + packaging;
    }

    private static Model parsePom(String pom) throws Exception {
        MavenXpp3Reader reader = new MavenXpp3Reader();
        return reader.read(new FileReader(pom));
    }

    private static String getTargetDir(String projectDir, Model pomModel, String[] activeProfiles) {
        String path = null;
        // Profiles are checked in the order given in the goal, and each later match with a
        // directory overwrites the earlier one, so with -Pa,b both setting directories, b wins.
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
        } else {
            Build build = pomModel.getBuild();
            if (build != null && !StringUtils.isBlank(build.getDirectory())) {
                path = build.getDirectory();
                if (isAbsolutePath(path)) {
                    return path;
                } else {
                    return projectDir + File.separator + path;
                }
            }
        }
        return projectDir + File.separator + "target";
    }

    private static boolean isAbsolutePath(String path) {
        // A path counts as absolute only when it begins with the platform separator; anything else
        // is joined under projectDir, so "out" with "/work/app" gives "/work/app/out".
        return path != null && path.startsWith(File.separator);
    }

    private static String[] getActiveProfiles(String goal) {
        Matcher matcher = PROFILE_PATTERN.matcher(goal);
        if (!matcher.find()) {
            // Without -P no profiles apply, and the loops over active profiles do nothing.
            return new String[]{};
        }
        String profiles = matcher.group(1);
        return profiles.split(",");
    }

}
