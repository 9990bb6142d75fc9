/*
 * Implements the wizard steps for Gradle builds through the IDE's external-system data and Gradle
 * import API. getProjectInfo and selectModule turn Gradle ProjectData into ProjectInfo,
 * importProject links a build script found in the project's base directory, and
 * changeParentSettings writes the child into the parent's settings.gradle from one of two internal
 * file templates. appendToFile and lineSeparator are the helpers that keep the parent file's
 * existing text and line endings.
 */
package com.tordenix.intellij.project.dubbo.service;

import com.tordenix.intellij.project.dubbo.model.ProjectInfo;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.application.options.CodeStyle;
import com.intellij.ide.actions.ImportModuleAction;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.util.newProjectWizard.AddModuleWizard;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.externalSystem.service.ui.SelectExternalProjectDialog;
import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.gradle.service.project.wizard.GradleProjectImportBuilder;
import org.jetbrains.plugins.gradle.service.project.wizard.GradleProjectImportProvider;
import org.jetbrains.plugins.gradle.util.GradleConstants;

public class GradleDubboWizardService implements DubboWizardService {

    private static Logger logger = LogManager.getLogger(GradleDubboWizardService.class);

    /**
     * Created on the first getInstance call and reused afterwards; the private constructor keeps
     * other code from making more.
     */
    private static GradleDubboWizardService INSTANCE = null;

    public static GradleDubboWizardService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GradleDubboWizardService();
        }
        return INSTANCE;
    }

    private GradleDubboWizardService() {
    }

    @Override
    public ProjectInfo getProjectInfo(Project project) {
        // Only the first linked Gradle project is read; no linked data, or data without a project
        // structure, gives null.
        Collection<ExternalProjectInfo> infos = ProjectDataManager.getInstance()
                .getExternalProjectsData(project, GradleConstants.SYSTEM_ID);
        if (infos.isEmpty()) {
            return null;
        }

        ExternalProjectInfo extInfo = infos.iterator().next();
        DataNode<ProjectData> dataNode = extInfo.getExternalProjectStructure();
        if (dataNode == null) {
            return null;
        }
        ProjectData projectData = dataNode.getData();

        ProjectInfo projectInfo = new ProjectInfo();
        // The root path comes from the IDE project file directory and the artifact id from the
        // Gradle external name.
        projectInfo.setRootPath(projectData.getIdeProjectFileDirectoryPath());
        projectInfo.setGroupId(projectData.getGroup());
        projectInfo.setVersion(projectData.getVersion());
        projectInfo.setArtifactId(projectData.getExternalName());
        return projectInfo;
    }

    @Override
    public ProjectInfo selectModule(Project parent, ProjectInfo def) {
        SelectExternalProjectDialog dialog = new SelectExternalProjectDialog(GradleConstants.SYSTEM_ID, parent, null);
        // Cancelling returns the caller's default; confirming with nothing selected returns null
        // rather than the default.
        if (dialog.showAndGet()) {
            if (dialog.getResult() == null) {
                return null;
            }

            ProjectData projectData = dialog.getResult();
            ProjectInfo projectInfo = new ProjectInfo();
            projectInfo.setArtifactId(projectData.getExternalName());
            projectInfo.setGroupId(projectData.getGroup());
            projectInfo.setVersion(projectData.getVersion());
            projectInfo.setRootPath(projectData.getIdeProjectFileDirectoryPath());
            return projectInfo;
        }
        return def;
    }

    @Override
    public void importProject(Project project) {
        if (project != null) {
            // The import work is the callback handed to ExecutionUtils.runWhenInitialized; a null
            // project is ignored.
            ExecutionUtils.runWhenInitialized(project,() -> {
                String baseDir = project.getBaseDir().getPath();
                String gradleGroovyDslFile = baseDir + '/' + "build.gradle";
                String kotlinDslGradleFile = baseDir + '/' + "build.gradle.kts";
                // The Groovy script wins when both exist, e.g. a base dir with build.gradle and
                // build.gradle.kts imports build.gradle; with neither present nothing is imported.
                File gradleFile = FileUtil.findFirstThatExist(gradleGroovyDslFile, kotlinDslGradleFile);
                if (gradleFile == null) {
                    return;
                }

                ProjectDataManager projectDataManager = ServiceManager.getService(ProjectDataManager.class);
                GradleProjectImportBuilder gradleProjectImportBuilder = new GradleProjectImportBuilder(projectDataManager);
                GradleProjectImportProvider gradleProjectImportProvider = new GradleProjectImportProvider(gradleProjectImportBuilder);
                AddModuleWizard wizard = new AddModuleWizard(project, gradleFile.getPath(), gradleProjectImportProvider);
                // A wizard with no steps imports straight away; otherwise the import happens only
                // when the user confirms the dialog.
                if (wizard.getStepCount() <= 0 || wizard.showAndGet()) {
                    ImportModuleAction.createFromWizard(project, wizard);
                }
            });
        }
    }

    @Override
    public void changeParentSettings(Project parent, ProjectInfo child) {
        File file = new File(parent.getBasePath(), "settings.gradle");
        // isNew must be read before createIfNotExists, because after that call the file exists and
        // the merge branch would always be taken.
        boolean isNew = !file.exists();
        FileUtilRt.createIfNotExists(file);
        // The refresh lets the virtual file system see a file just created on disk; if it still
        // cannot be found the method returns without writing.
        VirtualFile vFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(file);
        if (vFile == null) {
            return;
        }

        try {
            // The child's directory is looked up with a refresh too, so a module just written to
            // disk is found; a missing directory leaves the settings text unchanged.
            VirtualFile modelContentRootDir = VfsUtil.findFileByIoFile(new File(child.getRootPath()), true);
            if (modelContentRootDir == null) {
                return;
            }

            // A fresh settings file gets the full template, with the module path relative to the
            // settings directory using '/' separators.
            if (isNew) {
                String moduleDirName = VfsUtilCore.getRelativePath(modelContentRootDir, vFile.getParent(), '/');

                Map<String, String> attributes = ContainerUtil.newHashMap();
                attributes.put("PROJECT_NAME", parent.getName());
                attributes.put("MODULE_PATH", moduleDirName);
                attributes.put("MODULE_NAME", child.getArtifactId());
                FileTemplateManager manager = FileTemplateManager.getDefaultInstance();
                FileTemplate template = manager.getInternalTemplate("Gradle Settings.gradle");
                String text = template.getText(attributes);
                appendToFile(vFile, text);
            } else {
                // A child inside the settings directory is addressed with ':' like a Gradle
                // project path, e.g. api/core becomes api:core; anything else keeps '/' and can
                // start with ../.
                char separatorChar = file.getParent() != null &&
                        VfsUtilCore.isAncestor(vFile.getParent(), modelContentRootDir, true) ? ':' : '/';
                String modulePath = VfsUtilCore.findRelativePath(vFile, modelContentRootDir, separatorChar);

                Map<String, String> attributes = ContainerUtil.newHashMap();
                attributes.put("MODULE_NAME", child.getArtifactId());
                // Only one leading ../ is removed, so a sibling directory is detected: ../api for
                // a directory named api sets MODULE_FLAT_DIR, while ../libs/api trims to libs/api,
                // differs from api, and keeps the raw path.
                String flatStructureModulePath = modulePath != null && StringUtil.startsWith(modulePath, "../") ?
                        StringUtil.trimStart(modulePath, "../") : null;
                if (StringUtil.equals(flatStructureModulePath, modelContentRootDir.getName())) {
                    attributes.put("MODULE_FLAT_DIR", "true");
                    attributes.put("MODULE_PATH", flatStructureModulePath);
                } else {
                    attributes.put("MODULE_PATH", modulePath);
                }

                FileTemplateManager manager = FileTemplateManager.getDefaultInstance();
                FileTemplate template = manager.getInternalTemplate("Gradle Settings merge.gradle");
                String text = template.getText(attributes);
                appendToFile(vFile, text);
            }
        } catch (IOException e) {
            logger.debug("change parent project settings failed", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Rewrites the whole file as its old text with trailing whitespace trimmed, one separator,
     * then the new text with its line breaks converted to the file's separator; an empty or blank
     * file receives only the new text.
     */
    private static void appendToFile(@NotNull VirtualFile file, @NotNull String text) throws IOException {
        String lineSeparator = lineSeparator(file);
        String existingText = StringUtil.trimTrailing(VfsUtilCore.loadText(file));
        String content = (StringUtil.isNotEmpty(existingText) ? existingText + lineSeparator : "") +
                StringUtil.convertLineSeparators(text, lineSeparator);
        VfsUtil.saveText(file, content);
    }

    /**
     * Uses the separator detected in the file and falls back to the default code style setting
     * when none is detected.
     */
    private static String lineSeparator(@NotNull VirtualFile file) {
        String lineSeparator = LoadTextUtil.detectLineSeparator(file, true);
        if (lineSeparator == null) {
            lineSeparator = CodeStyle.getDefaultSettings().getLineSeparator();
        }
        return lineSeparator;
    }
}
