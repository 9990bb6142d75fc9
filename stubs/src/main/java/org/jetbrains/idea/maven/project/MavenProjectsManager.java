// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Maven projects of a project: its root pom.xml, if it has one. */
public class MavenProjectsManager {
    private static final Map<Project, MavenProjectsManager> MANAGERS = new ConcurrentHashMap<>();
    private final Project project;
    private final MavenGeneralSettings generalSettings = new MavenGeneralSettings();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private MavenProjectsManager(Project project) {
        this.project = project;
    }

    public static MavenProjectsManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, MavenProjectsManager::new);
    }

    private File rootPom() {
        return project.getBasePath() == null ? null : new File(project.getBasePath(), "pom.xml");
    }

    public boolean isMavenizedProject() {
        File pom = rootPom();
        return pom != null && pom.isFile();
    }

    public List<MavenProject> getRootProjects() {
        if (!isMavenizedProject()) {
            return Collections.emptyList();
        }
        try {
            List<MavenProject> roots = new ArrayList<>();
            roots.add(new MavenProject(rootPom()));
            return roots;
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /** Every Maven project of the project: here its root pom's. */
    public List<MavenProject> getProjects() {
        return getRootProjects();
    }

    public MavenGeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    public void addManagerListener(Listener listener) {
        listeners.add(listener);
    }

    /** Re-reads the projects and tells the listeners the import is done. */
    public void forceUpdateAllProjectsOrFindAllAvailablePomFiles() {
        listeners.forEach(Listener::projectImportCompleted);
    }

    /** Told about imports of the Maven projects. */
    public interface Listener {
        default void projectImportCompleted() {
        }
    }
}
