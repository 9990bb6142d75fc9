// Stand-in for the Gradle Tooling API (org.gradle.tooling, served from Gradle's own repository, not Maven Central): only the members this project calls.
package org.gradle.tooling;

import org.gradle.tooling.model.DomainObjectSet;
import org.gradle.tooling.model.GradleProject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connects to the Gradle build of a folder. The project model is read from the build's files: each
 * project builds into its build folder, and the sub-projects are those settings.gradle includes.
 */
public abstract class GradleConnector {
    private static final Pattern INCLUDE = Pattern.compile("include\\s*\\(?\\s*((?:['\"][^'\"]+['\"]\\s*,?\\s*)+)");
    private static final Pattern NAME = Pattern.compile("['\"]:?([^'\"]+)['\"]");

    public static GradleConnector newConnector() {
        return new GradleConnector() {
        };
    }

    private File projectDirectory;

    public GradleConnector forProjectDirectory(File projectDirectory) {
        this.projectDirectory = projectDirectory;
        return this;
    }

    public ProjectConnection connect() {
        File root = projectDirectory;
        return new ProjectConnection() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> ModelBuilder<T> model(Class<T> modelType) {
                return new ModelBuilder<T>() {
                    @Override
                    public ModelBuilder<T> setJavaHome(File javaHome) {
                        // Ignored in this stub, which starts no Gradle process; the Tooling API
                        // runs the build's daemon with this Java home.
                        return this;
                    }

                    @Override
                    public ModelBuilder<T> setJvmArguments(String... jvmArguments) {
                        return this;
                    }

                    @Override
                    public T get() {
                        // Only GradleProject is built here, read from settings files alone; the
                        // Tooling API runs the build to get any model it supports.
                        if (modelType != GradleProject.class) {
                            throw new UnsupportedOperationException("no model " + modelType.getName());
                        }
                        return (T) project(root);
                    }
                };
            }

            @Override
            public void close() {
            }
        };
    }

    private static GradleProject project(File dir) {
        List<GradleProject> children = new ArrayList<>();
        for (String name : includes(dir)) {
            // Sub-project folders follow the include paths only, whereas Gradle also honours a
            // projectDir that the settings file sets.
            children.add(project(new File(dir, name.replace(':', File.separatorChar))));
        }
        DomainObjectSet<GradleProject> set = new DomainObjectSet<GradleProject>() {
            @Override
            public List<GradleProject> getAll() {
                return children;
            }

            @Override
            public int size() {
                return children.size();
            }

            @Override
            public Iterator<GradleProject> iterator() {
                return children.iterator();
            }
        };
        return new GradleProject() {
            @Override
            public File getProjectDirectory() {
                return dir;
            }

            @Override
            public File getBuildDirectory() {
                // Always dir/build here, whereas Gradle reports the build folder that the build
                // script configures.
                return new File(dir, "build");
            }

            @Override
            public DomainObjectSet<? extends GradleProject> getChildren() {
                return set;
            }
        };
    }

    private static List<String> includes(File dir) {
        List<String> names = new ArrayList<>();
        for (String file : new String[]{"settings.gradle", "settings.gradle.kts"}) {
            File settings = new File(dir, file);
            if (!settings.isFile()) {
                continue;
            }
            try {
                Matcher include = INCLUDE.matcher(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8));
                while (include.find()) {
                    Matcher name = NAME.matcher(include.group(1));
                    while (name.find()) {
                        names.add(name.group(1));
                    }
                }
            } catch (IOException ignored) {
            }
        }
        return names;
    }
}
