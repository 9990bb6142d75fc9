/*
 * Implements the wizard steps for Maven builds through the IDE's Maven project model.
 * getProjectInfo and selectModule read a MavenProject's MavenId and directory into ProjectInfo,
 * importProject registers the base directory's pom.xml with the Maven projects manager, and
 * changeParentSettings edits the parent pom through its DOM model inside a write command and saves
 * it.
 */
package com.tordenix.intellij.project.dubbo.service;

import com.tordenix.intellij.project.dubbo.model.ProjectInfo;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;

import java.util.Collections;
import java.util.List;

import org.jetbrains.idea.maven.dom.MavenDomUtil;
import org.jetbrains.idea.maven.dom.model.MavenDomModule;
import org.jetbrains.idea.maven.dom.model.MavenDomModules;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.navigator.SelectMavenProjectDialog;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

public class MavenDubboWizardService implements DubboWizardService {

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static MavenDubboWizardService INSTANCE ;

    public static MavenDubboWizardService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MavenDubboWizardService();
        }
        return INSTANCE;
    }

    private MavenDubboWizardService() {
    }

    @Override
    public ProjectInfo getProjectInfo(Project project) {
        // Projects that MavenProjectUtils does not treat as Maven, or that yield no MavenProject,
        // give null.
        if (!MavenProjectUtils.isMavenProject(project)) {
            return null;
        }
        MavenProject mavenProject = MavenProjectUtils.getMavenProject(project);
        if (mavenProject == null) {
            return null;
        }
        ProjectInfo info = new ProjectInfo();
        MavenId mavenId = mavenProject.getMavenId();
        info.setGroupId(mavenId.getGroupId());
        info.setVersion(mavenId.getVersion());
        // The root path is the Maven project's directory, the folder that holds its pom.
        info.setRootPath(mavenProject.getDirectory());
        info.setArtifactId(mavenId.getArtifactId());
        return info;
    }

    @Override
    public ProjectInfo selectModule(Project parent, ProjectInfo def) {
        SelectMavenProjectDialog dialog = new SelectMavenProjectDialog(parent, null);

        // Same contract as the Gradle version: cancel returns def, confirming with no selection
        // returns null.
        if (dialog.showAndGet()) {
            if (dialog.getResult() == null) {
                return null;
            }

            MavenProject selected = dialog.getResult();
            ProjectInfo info = new ProjectInfo();
            MavenId mavenId = selected.getMavenId();
            info.setGroupId(mavenId.getGroupId());
            info.setVersion(mavenId.getVersion());
            info.setRootPath(selected.getDirectory());
            info.setArtifactId(mavenId.getArtifactId());
            return info;
        }
        return def;
    }

    @Override
    public void importProject(Project project) {
        if (project != null) {
           // Inside the callback only a pom.xml directly in the base directory is added or
           // unignored; a missing base dir or pom does nothing.
           ExecutionUtils.runWhenInitialized(project, () -> {
               VirtualFile projectVir = project.getBaseDir();
               if (null != projectVir) {
                   VirtualFile pomVir = projectVir.findChild("pom.xml");
                   if (null != pomVir) {
                       MavenProjectsManager manager = MavenProjectsManager.getInstance(project);
                       manager.addManagedFilesOrUnignore(Collections.singletonList(pomVir));
                   }
               }
           });

        }
    }

    @Override
    public void changeParentSettings(Project parent, ProjectInfo child) {
        // Only the first root project's pom is edited; with no root projects or no DOM model for
        // that pom nothing changes.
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
        // Packaging is set to pom because a Maven aggregator listing modules must use it, and the
        // new module entry holds the child's artifactId, which Maven reads as a directory path
        // relative to this pom.
        WriteCommandAction.writeCommandAction(parent).compute(() -> {
            model.getPackaging().setStringValue("pom");
            MavenDomModules domModules = model.getModules();
            MavenDomModule newModule = domModules.addModule();
            newModule.setStringValue(child.getArtifactId());
            Document doc = FileDocumentManager.getInstance().getDocument(pom);
            if (doc == null) {
                return null;
            }
            // Pending PSI operations from the DOM edits are flushed and the document unblocked
            // first, so saveDocument writes the edited text to disk; without a document the edits
            // are not saved here.
            PsiDocumentManager.getInstance(parent).doPostponedOperationsAndUnblockDocument(doc);
            FileDocumentManager.getInstance().saveDocument(doc);
            return null;
        });
    }
}
