/*
 * Adds a Java project-wizard entry that generates a project from a remote generator and imports
 * it. createWizardSteps creates one GeneratorModel shared by the project and dependency steps.
 * modifySettingsStep reads the artifactId from it, and setupRootModel reads the build type from
 * it, so createWizardSteps must run before either. setupRootModel makes the content folder, then a
 * background task generates a zip with ScaService into the temp directory and unzips it. The task
 * then copies the unzipped "project" folder into the content root inside a write action and
 * imports the result as Maven or Gradle.
 */
package com.tordenix.intellij.project.initializr;

import com.tordenix.commons.dubbo.ProjectType;
import com.tordenix.commons.sca.ScaService;
import com.tordenix.commons.sca.entity.GeneratorModel;
import com.tordenix.commons.util.ExtendParamsUtils;
import com.tordenix.commons.util.ZipUtils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.dubbo.DubboModuleBuilder;
import com.tordenix.intellij.project.dubbo.service.DubboWizardService;
import com.tordenix.intellij.project.initializr.step.ChooseSdkStep;
import com.tordenix.intellij.project.initializr.step.DependencyConfigStep;
import com.tordenix.intellij.project.initializr.step.ProjectConfigStep;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleNameLocationSettings;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.SourcePathsBuilder;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManagerImpl;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.StdModuleTypes;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AliyunInitializrModuleBuilder extends ModuleBuilder implements SourcePathsBuilder {
    private GeneratorModel generatorModel;
    private ProjectConfigStep projectConfigStep;

    @Override
    public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext, @NotNull ModulesProvider
            modulesProvider) {
        // A fresh, all-null model each time the steps are built, so values from an earlier wizard
        // run don't carry over.
        generatorModel = new GeneratorModel(null, null, null, null, null, null, null, null, null, null, null, null);

        DependencyConfigStep dependencyConfigStep = new DependencyConfigStep(generatorModel);
        // The project step gets the dependency step, and both fill the same model instance.
        projectConfigStep = new ProjectConfigStep(dependencyConfigStep, generatorModel);
        return new ModuleWizardStep[] {projectConfigStep, dependencyConfigStep};
    }

    @Override
    @Nullable
    public Project createProject(String name, String path) {
        Project project = super.createProject(name, path);
        return ExternalProjectsManagerImpl.setupCreatedProject(project);
    }

    @Nullable
    @Override
    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        // The SDK chooser is returned for every context.
        return new ChooseSdkStep();
    }

    private VirtualFile createAndGetContentEntry() {
        // getContentEntryPath is converted to platform separators before the directory is created.
        String path = FileUtil.toSystemDependentName(getContentEntryPath());
        new File(path).mkdirs();
        // Refreshing makes the virtual file system see the folder that mkdirs just made. The
        // result is null if it still can't be found.
        return LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    }

    @Override
    public void setupRootModel(@NotNull ModifiableRootModel modifiableRootModel) throws ConfigurationException {
        final VirtualFile root = createAndGetContentEntry();
        // The base directory must be in the model before the background task reads it for
        // generation.
        generatorModel.setBaseDir(root.getPath());
        Task.Backgroundable task = new Task.Backgroundable(modifiableRootModel.getProject(), "Downloading", false) {
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setIndeterminate(true);
                try {
                    // An empty temp file is created only to learn the system temp directory path.
                    String tempFolder = File.createTempFile("test", "test")
                            .getParentFile()
                            .getAbsolutePath();

                    File old = new File(tempFolder, "project");
                    // Deletes any "project" folder left by an earlier run, so the later copy picks
                    // up only the new output.
                    if (old.exists() && old.isDirectory()) {
                        FileUtils.deleteDirectory(old);
                    }

                    // Paired with ExtendParamsUtils.clean in the finally block, so the parameters
                    // are cleared even when generation fails.
                    ExtendParamsUtils.writeParams(PluginUtils.getPluginVersion());
                    File file = new ScaService().generateProject(generatorModel, tempFolder);
                    PluginUtils.stat(EventTypeEnum.Spring_Cloud_Project_Create);

                    // The zip is removed only when the JVM exits, not right after unzipping.
                    file.deleteOnExit();
                    ZipUtils.unzip2(file, tempFolder);
                    // Copying and importing move to the event thread. SwingWorker.run executes
                    // doInBackground within this write action, then done is scheduled on the event
                    // thread.
                    ExecutionUtils.invokeLater(() -> {
                        ApplicationManager.getApplication().runWriteAction(new SwingWorker() {
                            @Override
                            protected Object doInBackground() throws Exception {
                                try {
                                    File srcFolder = new File(tempFolder, "project");
                                    FileUtils.copyDirectory(srcFolder, new File(root.getPath()));
                                } catch (IOException e) {
                                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                                    // Rethrowing stores the failure in the worker. done still runs
                                    // afterwards, so the import is attempted even after a failed
                                    // copy.
                                    throw e;
                                }
                                return null;
                            }

                            @Override
                            protected void done() {
                                // A substring test: any type without "maven" is imported as
                                // Gradle.
                                if (generatorModel.getType().contains("maven")) {
                                    DubboWizardService.getInstance(ProjectType.MAVEN)
                                            .importProject(modifiableRootModel.getProject());
                                } else {
                                    DubboWizardService.getInstance(ProjectType.GRADLE)
                                            .importProject(modifiableRootModel.getProject());
                                }

                                // An asynchronous refresh, so the IDE picks up the files copied
                                // onto disk.
                                LocalFileSystem.getInstance().refresh(true);
                            }
                        });
                    });

                } catch (Exception e) {
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                } finally {
                    ExtendParamsUtils.clean();
                }
            }
        };
        ApplicationManager.getApplication()
                .invokeLater(() -> ProgressManager.getInstance().run(task), ModalityState.any());
    }

    @Override
    @Nullable
    public ModuleWizardStep modifySettingsStep(@NotNull SettingsStep settingsStep) {
        final ModuleNameLocationSettings nameLocationSettings = settingsStep.getModuleNameLocationSettings();
        if (nameLocationSettings != null) {
            nameLocationSettings.setModuleName(generatorModel.getArtifactId());
            // Example: root "/work/demo" with artifactId "shop" keeps "/work/" and becomes
            // "/work/shop". If the last separator is missing or at index 0, the root is left
            // unchanged.
            String old = nameLocationSettings.getModuleContentRoot();
            int lastSep = old.lastIndexOf(File.separator);
            if (lastSep > 0) {
                old = old.substring(0, lastSep + 1);
                old = old + generatorModel.getArtifactId();
                nameLocationSettings.setModuleContentRoot(old);
            }
        }

        return super.modifySettingsStep(settingsStep);
    }

    @Override
    public ModuleType<?> getModuleType() {
        return StdModuleTypes.JAVA;
    }

    @Override
    public List<Pair<String, String>> getSourcePaths() throws ConfigurationException {
        // Reports no source paths, and the two setters below discard what they receive.
        return Collections.emptyList();
    }

    @Override
    public void setSourcePaths(List<Pair<String, String>> sourcePaths) {

    }

    @Override
    public void addSourcePath(Pair<String, String> sourcePathInfo) {

    }

    @Override
    public boolean isSuitableSdkType(SdkTypeId sdkType) {
        // Only the Java SDK type is accepted.
        return sdkType == JavaSdk.getInstance();
    }

    @Override
    public String getDescription() {
        return "Alibaba cloud java initializr\uff1abootstrap your java application";
    }

    @Override
    public String getGroupName() {
        return "Alibaba Java Initializr";
    }

    @Override
    public String getPresentableName() {
        return "Alibaba Java Initializr";
    }

    @Nullable
    @Override
    public String getBuilderId() {
        return "Aliyun-Initializr";
    }

    @Override
    public Icon getNodeIcon() {
        // The leading slash resolves the image from the classpath root through
        // DubboModuleBuilder's class.
        return new ImageIcon(DubboModuleBuilder.class.getResource("/icons/alibaba.png"));
    }

    @Override
    public String getParentGroup() {
        return "Java";
    }

    @Override
    public int getWeight() {
        // The ordering weight the wizard uses for this entry.
        return 99;
    }
}
