/*
 * Maven side of the Dubbo wizard. It reads the coordinates of an existing Maven project, lets the
 * user pick a module, imports a newly created project, and adds a new child module to the parent
 * POM. getInstance returns one lazily created instance. getProjectInfo and selectModule both fill
 * ProjectInfo through setMavenId, which reads the Maven coordinates by reflection.
 */
package com.tordenix.intellij.project.dubbo.service;

import com.tordenix.intellij.project.dubbo.model.ProjectInfo;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;

import java.lang.reflect.Method;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.idea.maven.dom.MavenDomUtil;
import org.jetbrains.idea.maven.dom.model.MavenDomModule;
import org.jetbrains.idea.maven.dom.model.MavenDomModules;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.jetbrains.idea.maven.navigator.SelectMavenProjectDialog;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

public class MavenDubboWizardService implements DubboWizardService {

    private static Logger logger = LogManager.getLogger(MavenDubboWizardService.class);

    private static MavenDubboWizardService INSTANCE = null;

    public static MavenDubboWizardService getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (INSTANCE == null) {
            INSTANCE = new MavenDubboWizardService();
        }
        return INSTANCE;
    }

    private MavenDubboWizardService() {
    }


    @Override
    public ProjectInfo getProjectInfo(Project project) {
        // Returns null for a non-Maven project or when no Maven project is resolved; reflection
        // failures are rethrown unchecked.
        if (!MavenProjectUtils.isMavenProject(project)) {
            return null;
        }
        MavenProject mavenProject = MavenProjectUtils.getMavenProject(project);
        if (mavenProject == null) {
            return null;
        }
        ProjectInfo info = new ProjectInfo();
        try {
            setMavenId(info, mavenProject);
            return info;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public ProjectInfo selectModule(Project parent, ProjectInfo current) {
        SelectMavenProjectDialog dialog = new SelectMavenProjectDialog(parent, null);
        // Cancelling keeps the caller's current selection, while confirming with no result returns
        // null and clears it.
        if (dialog.showAndGet()) {
            if (dialog.getResult() == null) {
                return null;
            }
            MavenProject selected = dialog.getResult();
            ProjectInfo info = new ProjectInfo();
            try {
                setMavenId(info, selected);
                return info;
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return current;
    }

    @Override
    public void importProject(Project project) {
        if (project == null) {
            return;
        }
        // The import waits until the project is initialized, and does nothing if there is no base
        // directory or no pom.xml in it.
        ExecutionUtils.runWhenInitialized(project, () -> {
            VirtualFile projectVir = project.getBaseDir();
            if(projectVir == null) {
                return;
            }
            VirtualFile pomVir = projectVir.findChild("pom.xml");
            if(pomVir != null) {
                MavenProjectsManager manager  = MavenProjectsManager.getInstance(project);
                // First import of the POM files; a second one is triggered from the listener
                // below.
                manager.forceUpdateAllProjectsOrFindAllAvailablePomFiles();
                // The one-element array lets the listener mutate the flag, so the follow-up
                // refresh is scheduled at most once.
                final boolean[] refreshed = { false };
                manager.addManagerListener(new MavenProjectsManager.Listener() {
                    @Override
                    public void projectImportCompleted() {
                        if (refreshed[0]) return;
                        // Acts only when the callback arrives off the event dispatch thread: it
                        // hops to the Swing thread, then to the IDE queue with the current
                        // modality, saves all documents and imports again; a callback on the
                        // dispatch thread leaves the flag unset.
                        if(!SwingUtilities.isEventDispatchThread()) {
                            refreshed[0] = true;
                            SwingUtilities.invokeLater(() ->  {
                                ApplicationManager.getApplication().invokeLater(() -> {
                                    FileDocumentManager.getInstance().saveAllDocuments();
                                    manager.forceUpdateAllProjectsOrFindAllAvailablePomFiles();
                                }, ModalityState.current());
                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void changeParentSettings(Project parent, ProjectInfo child) {
        // Only the first root project's POM is edited; with no roots or no DOM model nothing
        // changes.
        List<MavenProject> roots = MavenProjectsManager.getInstance(parent).getRootProjects();
        if (roots.isEmpty()) {
            return;
        }
        MavenProject mavenProject = roots.get(0);
        VirtualFile pom = mavenProject.getFile();
        MavenDomProjectModel model = MavenDomUtil.getMavenDomProjectModel(parent, pom);
        if (model == null) {
            return;
        }
        // Inside one write command it sets packaging to pom and appends a module entry with the
        // child's artifact id, then saves the POM document if one exists.
        WriteCommandAction.writeCommandAction(parent).compute(() -> {
            model.getPackaging().setStringValue("pom");
            MavenDomModules domModules = model.getModules();
            MavenDomModule newModule = domModules.addModule();
            newModule.setStringValue(child.getArtifactId());
            Document doc = FileDocumentManager.getInstance().getDocument(pom);
            if (doc == null) {
                return null;
            }
            // Commits the pending PSI edits into the document so that saveDocument writes the
            // changed text.
            PsiDocumentManager.getInstance(parent).doPostponedOperationsAndUnblockDocument(doc);
            FileDocumentManager.getInstance().saveDocument(doc);
            return null;
        });
    }

    // 通过反射读取MavenId
    private static void setMavenId(ProjectInfo info, MavenProject mavenProject) throws Exception {
        Class<MavenProject> mavenProjectClass = MavenProject.class;
        // MavenId is reached by name at runtime rather than through a compile-time type; a missing
        // required method throws to the caller, which wraps it unchecked.
        Method getMavenIdMethod = mavenProjectClass.getMethod("getMavenId");
        Object mavenIdObj = getMavenIdMethod.invoke(mavenProject);
        Class<?> mavenIdClass = Class.forName("org.jetbrains.idea.maven.model.MavenId");
        Object mavenId = mavenIdClass.cast(mavenIdObj);

        Method getGroupIdMethod = mavenIdClass.getMethod("getGroupId");
        info.setGroupId((String) getGroupIdMethod.invoke(mavenId));

        Method getVersionMethod = mavenIdClass.getMethod("getVersion");
        info.setVersion((String) getVersionMethod.invoke(mavenId));

        // getDirectory is optional: if looking it up or calling it fails, the root path is derived
        // from the POM path instead, e.g. /work/app/pom.xml becomes /work/app/ with the trailing
        // separator kept.
        try {
            Method getDirectoryMethod = mavenIdClass.getMethod("getDirectory");
            info.setRootPath((String) getDirectoryMethod.invoke(mavenId));
        }
        catch (Exception e) {
            String pomXml = "pom.xml";
            String path = mavenProject.getPath();
            if (path.endsWith(pomXml)) {
                path = path.substring(0, path.length() - pomXml.length());
            }
            info.setRootPath(path);
        }

        // Read last; a failure here leaves the group id, version and root path already set on
        // info.
        Method getArtifactIdMethod = mavenIdClass.getMethod("getArtifactId");
        info.setArtifactId((String) getArtifactIdMethod.invoke(mavenId));
    }
}
