/*
 * Backs the Dubbo entry of IntelliJ's new project and module wizard and generates a Dubbo project
 * from the wizard input. The constructor records whether the Maven and Gradle plugins are enabled.
 * createWizardSteps stores the wizard context and chooses the build system, and the wizard steps
 * write their choices into the shared DubboModel through the setters and getDubboModel.
 * setupRootModel then creates the content folder, fills in the root path, module name and SDK, and
 * runs DubboService to generate the files. createProject imports the result with the
 * DubboWizardService that matches the chosen project type. The context is assigned only in
 * createWizardSteps and is read in setupRootModel, so that call has to come first.
 */
package com.tordenix.intellij.project.dubbo;

import com.tordenix.commons.dubbo.DubboService;
import com.tordenix.commons.dubbo.DubboWizardModel;
import com.tordenix.commons.dubbo.ProjectType;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.dubbo.model.DubboModel;
import com.tordenix.intellij.project.dubbo.model.DubboModelMapper;
import com.tordenix.intellij.project.dubbo.model.ProjectInfo;
import com.tordenix.intellij.project.dubbo.service.DubboWizardService;
import com.tordenix.intellij.project.dubbo.ui.ChooseSdkStep;
import com.tordenix.intellij.project.dubbo.ui.ProjectConfigStep;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleNameLocationSettings;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.SourcePathsBuilder;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManagerImpl;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.StdModuleTypes;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DubboModuleBuilder extends ModuleBuilder implements SourcePathsBuilder {
    private static Logger logger = LogManager.getLogger(DubboModuleBuilder.class);
    /**
     * A single model instance is shared by the builder and the wizard steps; the steps fill it in
     * and setupRootModel reads it.
     */
    private final DubboModel dubboModel = new DubboModel();
    private final boolean gradleEnabled;
    private final boolean mavenEnabled;
    private WizardContext context;

    public DubboModuleBuilder() {
        gradleEnabled = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle");
        mavenEnabled = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven");

    }

    @Override
    public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext,
        @NotNull ModulesProvider modulesProvider) {
        // The builder supports only Maven and Gradle projects, so with both plugins off no wizard
        // can be shown.
        if (!mavenEnabled && !gradleEnabled) {
            throw new IllegalStateException("both maven and gradle plugins are disabled");
        }
        context = wizardContext;
        Project parent = context.getProject();

        // follow the build system of the parent project, otherwise prefer maven
        if (parent != null && mavenEnabled && MavenProjectUtils.isMavenProject(parent)) {
            setProjectType(ProjectType.MAVEN);
        } else if (parent != null && gradleEnabled && GradleProjectUtils.isGradleProject(parent)) {
            // Example: adding a module to an open Gradle project with both plugins enabled picks
            // GRADLE, while a new standalone project with both enabled picks MAVEN.
            setProjectType(ProjectType.GRADLE);
        } else if (mavenEnabled) {
            setProjectType(ProjectType.MAVEN);
        } else {
            setProjectType(ProjectType.GRADLE);
        }
        // Only one configuration step is added; it receives this builder so it can write into
        // dubboModel.
        return new ModuleWizardStep[]{new ProjectConfigStep(this)};
    }

    private VirtualFile createAndGetContentEntry() {
        String path = FileUtil.toSystemDependentName(getContentEntryPath());
        new File(path).mkdirs();
        // The refresh lets the virtual file system see the folder that was just created on disk.
        return LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    }

    public void setProjectType(ProjectType type) {
        dubboModel.setProjectType(type);
    }

    public void setRegistryType(DubboWizardModel.REGISTRY type) {
        dubboModel.setRegistry(type);
    }

    public void setConfigurationType(DubboWizardModel.CONFIGURATION_TYPE type) {
        dubboModel.setConfigurationType(type);
    }

    @Override
    public @Nullable
    Project createProject(String name, String path) {
        Project project = super.createProject(name, path);
        // The import service is chosen from the project type current at this point.
        getService().importProject(project);
        return ExternalProjectsManagerImpl.setupCreatedProject(project);

    }

    @Override
    public @Nullable
    ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        // Shown as the custom options step of the wizard, where the SDK is chosen.
        return new ChooseSdkStep(context);
    }

    @Override
    public void setupRootModel(@NotNull ModifiableRootModel modifiableRootModel) throws ConfigurationException {
        VirtualFile root = createAndGetContentEntry();
        VirtualFile oldPom = root.findChild("pom.xml");
        VirtualFile oldBuild = root.findChild("build.gradle");

        // Generation is refused if the folder already holds a Maven or Gradle build file, so
        // existing build files are never overwritten.
        if (oldPom != null || oldBuild != null) {
            throw new ConfigurationException("a project already exists in content root folder, please choose an empty folder");
        }

        dubboModel.setRootPath(root.getPath());
        dubboModel.setName(modifiableRootModel.getModule().getName());

        modifiableRootModel.addContentEntry(root);

        // myJdk is the SDK picked in the wizard; without one, the module uses the project SDK, and
        // dubboModel is set only when that lookup returns an SDK.
        if (myJdk != null) {
            modifiableRootModel.setSdk(myJdk);
        } else {
            modifiableRootModel.inheritSdk();
        }

        Sdk sdk = modifiableRootModel.getSdk();
        if (sdk != null) {
            dubboModel.setSdk(sdk);
        }

        // Runs before generation; its return value is not used here.
        DubboModelMapper.ideaModelToCommonsModel(dubboModel);

        DubboService dubboService = new DubboService();
        try {
            dubboService.generateDubboProject(dubboModel);
            PluginUtils.stat(EventTypeEnum.Dubbo_Project_Create);

            // Parent build settings are updated only when the module is added under a parent
            // module inside an existing project.
            if (dubboModel.getParentModule() != null && context.getProject() != null) {
                ProjectInfo projectInfo = DubboModelMapper.dubboModelToProjectInfo(dubboModel);
                getService().changeParentSettings(context.getProject(), projectInfo);
            }

        } catch (Exception e) {
            logger.debug("create dubbo project failed", e);
            // The new RuntimeException carries the original message followed by one stack frame
            // per line as its message text; the original exception is not attached as the cause.
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage()).append("\n");
            Arrays.stream(e.getStackTrace()).forEach(s -> {
                sb.append(s.toString()).append("\n");
            });
            throw new RuntimeException(sb.toString());
        }
    }

    @Override
    public @Nullable
    ModuleWizardStep modifySettingsStep(@NotNull SettingsStep settingsStep) {
        ModuleNameLocationSettings nameLocationSettings = settingsStep.getModuleNameLocationSettings();
        DubboModel dubboModel = getDubboModel();

        if (nameLocationSettings != null) {
            // The module name is the artifact id made into a valid Java identifier.
            nameLocationSettings.setModuleName(StringUtil.sanitizeJavaIdentifier(dubboModel.getArtifactId()));
            if (getDubboModel().getAddAsToModule() != null) {
                // Example: a parent module rooted at /work/shop with artifact id "order" gives the
                // content root /work/shop/order.
                nameLocationSettings.setModuleContentRoot(dubboModel.getAddAsToModule().getRootPath() + "/"
                    + dubboModel.getArtifactId());
            }
        }
        return super.modifySettingsStep(settingsStep);
    }

    @Override
    public ModuleType getModuleType() {
        return StdModuleTypes.JAVA;
    }

    @Override
    public List<Pair<String, String>> getSourcePaths() throws ConfigurationException {
        // No source roots are declared here; the builder adds none itself and relies on the
        // project generator for the folder layout.
        return Collections.emptyList();
    }

    @Override
    public String getDescription() {
        return "Quickly create a Apache Dubbo project in the visualization wizard.";
    }

    @Override
    public String getGroupName() {
        return "Dubbo";
    }

    @Override
    public String getPresentableName() {
        return "Apache Dubbo";
    }

    @Override
    public String getParentGroup() {
        return "Build Tools";
    }

    @Override
    public int getWeight() {
        return 2000;
    }

    @Override
    public void setSourcePaths(List<Pair<String, String>> list) {

    }

    @Override
    public boolean isSuitableSdkType(SdkTypeId sdkType) {
        // Only Java SDKs are offered for this builder.
        return sdkType == JavaSdk.getInstance();
    }

    @Override
    public void addSourcePath(Pair<String, String> pair) {

    }

    @Override
    public @Nullable
    String getBuilderId() {
        return "DUBBO";
    }

    @Override
    public Icon getNodeIcon() {
        return new ImageIcon(DubboModuleBuilder.class.getResource("/icons/dubbo.png"));
    }

    public DubboModel getDubboModel() {
        return dubboModel;
    }

    public DubboWizardService getService() {
        // Resolved on every call, so a later setProjectType switches which service is returned.
        return DubboWizardService.getInstance(dubboModel.getProjectType());
    }

    public WizardContext getContext() {
        return context;
    }

    public boolean isGradleEnabled() {
        return gradleEnabled;
    }

    public boolean isMavenEnabled() {
        return mavenEnabled;
    }

}
