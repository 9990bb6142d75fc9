// Stand-in for the IDE platform (IntelliJ Platform API): the host's project manager.
package com.intellij.standin;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import org.w3c.dom.Element;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens a folder as a project: creates its components, registers its tool windows, tells the ProjectManager
 * topic, and runs the startup activities in the order plugin.xml lists them (startupActivity,
 * postStartupActivity, backgroundPostStartupActivity).
 */
public final class ProjectManagerImpl extends ProjectManager {
    private static final Logger LOG = Logger.getInstance(ProjectManagerImpl.class);
    private static final String[] STARTUP_POINTS = {"com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity"};

    private final List<Project> open = new CopyOnWriteArrayList<>();
    private ProjectImpl defaultProject;

    public static ProjectManagerImpl getInstanceImpl() {
        return (ProjectManagerImpl) getInstance();
    }

    @Override
    public Project[] getOpenProjects() {
        return open.toArray(new Project[0]);
    }

    @Override
    public synchronized Project getDefaultProject() {
        if (defaultProject == null) defaultProject = new ProjectImpl(ApplicationImpl.start(), null);
        return defaultProject;
    }

    public Project openProject(Path folder) {
        ApplicationImpl app = ApplicationImpl.start();
        ProjectImpl project = new ProjectImpl(app, folder.toAbsolutePath().normalize());
        LOG.info("opening " + project.getBasePath());
        project.setOpen(true);
        open.add(project);
        for (Element c : project.components()) {
            try {
                Object component = project.getService(ComponentContainer.load(PluginXml.text(c, "implementation-class", "")));
                if (component instanceof BaseComponent) ((BaseComponent) component).initComponent();
            } catch (RuntimeException e) {
                LOG.error("cannot create the project component " + PluginXml.text(c, "implementation-class", ""), e);
            }
        }
        ToolWindowManagerImpl.getInstanceImpl(project).registerFromPlugins();
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).projectOpened(project);
        // All three kinds of startup activity run here, one after another on the caller's thread,
        // before openProject returns; the platform runs post-startup activities later, once the
        // project is initialized, and background ones off the UI thread.
        for (String point : STARTUP_POINTS) {
            for (Object activity : app.getExtensions(point)) {
                try {
                    ((StartupActivity) activity).runActivity(project);
                } catch (Throwable t) {
                    LOG.error("startup activity " + activity.getClass().getName() + " failed", t);
                }
            }
        }
        return project;
    }

    public void closeProject(Project project) {
        ProjectImpl p = (ProjectImpl) project;
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).projectClosing(project);
        p.close();
        p.setOpen(false);
        open.remove(project);
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).projectClosed(project);
    }
}
