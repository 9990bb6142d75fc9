/*
 * Adds an Apache Dubbo entry to the IntelliJ new-module wizard and generates a Maven or Gradle
 * Dubbo project from the user's choices. createWizardSteps picks the build type from the parent
 * project or the enabled plugins. It then returns one ProjectConfigStep, which receives this
 * builder and so can reach the shared dubboModel. modifySettingsStep proposes a module name and
 * content root from that model. setupRootModel creates the content folder, records path, name and
 * SDK in the model, and hands it to DubboService to generate the project, while createProject
 * imports a new project through the DubboWizardService that matches the chosen build type.
 */
package com.tordenix.intellij.project.dubbo;

import com.tordenix.commons.dubbo.DubboService;
import com.tordenix.commons.dubbo.DubboWizardModel;
import com.tordenix.commons.dubbo.ProjectType;
import com.tordenix.intellij.core.RDataModel;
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
     * One model lives as long as the builder and is filled across the wizard: the project type in
     * createWizardSteps, registry and configuration type through the setters, then root path, name
     * and SDK in setupRootModel.
     */
    private final DubboModel dubboModel = new DubboModel();
    /**
     * Set in createWizardSteps; setupRootModel reads it, so it stays null if that method has not
     * run first.
     */
    private WizardContext context;

    /**
     * Both plugin checks run once, when the builder is constructed, so a plugin enabled or
     * disabled later is not seen by this instance.
     */
    private final boolean gradleEnabled = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle");
    private final boolean mavenEnabled = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven");

    @Override
    public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext,
                                                @NotNull ModulesProvider modulesProvider) {
        // This check ensures the type chosen below has its plugin enabled: with Maven off and
        // Gradle on, for example, the final else picks GRADLE.
        if (!mavenEnabled && !gradleEnabled) {
            throw new IllegalStateException("both maven and gradle plugins are disabled");
        }
        context = wizardContext;
        Project parent = context.getProject();
        // A parent project that is already Maven or Gradle decides the type, with Maven tested
        // first; otherwise Maven is the default whenever its plugin is on.
        if (parent != null && mavenEnabled && MavenProjectUtils.isMavenProject(parent)) {
            setProjectType(ProjectType.MAVEN);
        } else if (parent != null && gradleEnabled && GradleProjectUtils.isGradleProject(parent)) {
            setProjectType(ProjectType.GRADLE);
        } else {
            if (mavenEnabled) {
                setProjectType(ProjectType.MAVEN);
            } else {
                setProjectType(ProjectType.GRADLE);
            }
        }
        // Only one wizard step is returned; the SDK page comes from getCustomOptionsStep instead.
        return new ModuleWizardStep[]{new ProjectConfigStep(this)};
    }

    private VirtualFile createAndGetContentEntry() {
        // The content path is converted to OS separators and missing folders are created, with the
        // mkdirs result ignored. The virtual file system is then refreshed so the new folder can
        // be found, and the lookup returns null if it still cannot be found.
        String path = FileUtil.toSystemDependentName(getContentEntryPath());
        new File(path).mkdirs();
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
    @Nullable
    public Project createProject(String name, String path) {
        // The base class builds the project first, then the service for the current build type
        // imports it. ExternalProjectsManagerImpl.setupCreatedProject finishes set-up on that
        // project before it is returned.
        Project project = super.createProject(name, path);
        getService().importProject(project);
        return ExternalProjectsManagerImpl.setupCreatedProject(project);
    }

    @Nullable
    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        return new ChooseSdkStep(context);
    }

    @Override
    public void setupRootModel(@NotNull ModifiableRootModel modifiableRootModel) throws ConfigurationException {

        // A folder that already holds pom.xml or build.gradle at its top level is rejected before
        // anything is generated; other files in it do not block creation.
        final VirtualFile root = createAndGetContentEntry();

        //check if this module contains any maven or gradle files
        final VirtualFile oldPom = root.findChild("pom.xml");
        final VirtualFile oldBuild = root.findChild("build.gradle");

        if (oldPom != null || oldBuild != null) {
            throw new ConfigurationException(
                    "a project already exists in content root folder, please choose an empty folder");
        }

        // Path and module name go into the model only here, after the wizard pages, so generation
        // sees the final location and name.
        dubboModel.setRootPath(root.getPath());
        dubboModel.setName(modifiableRootModel.getModule().getName());
        modifiableRootModel.addContentEntry(root);

        // myJdk is the SDK picked in the wizard; without one the module inherits the project SDK,
        // and the model gets an SDK only if the module ends up with one.
        if (myJdk != null) {
            modifiableRootModel.setSdk(myJdk);
        } else {
            modifiableRootModel.inheritSdk();
        }

        Sdk sdk = modifiableRootModel.getSdk();
        if (null != sdk) {
            dubboModel.setSdk(sdk);
        }

        // Called for its effect on dubboModel; any return value is ignored.
        DubboModelMapper.ideaModelToCommonsModel(dubboModel);

        DubboService dubboService = new DubboService();
        try {
            dubboService.generateDubboProject(dubboModel);
            // The usage record is sent only after generation returns without an exception.
            PluginUtils.stat(RDataModel.RecordPoint.Dubbo_Project_Create);
            // Parent settings change only when a parent module was chosen and the wizard runs
            // inside an open project.
            if (dubboModel.getParentModule() != null && context.getProject() != null) {
                //change parent settings of selected project
                ProjectInfo projectInfo = DubboModelMapper.dubboModelToProjectInfo(dubboModel);
                getService().changeParentSettings(context.getProject(), projectInfo);
            }
        } catch (Exception e) {
            // Any failure here, including from the usage record or the parent update, is logged at
            // debug level. It is rethrown as a RuntimeException whose message holds the original
            // message and then one stack frame per line, and the original exception is not
            // attached as the cause.
            logger.debug("create dubbo project failed", e);
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage()).append("\n");
            Arrays.stream(e.getStackTrace()).forEach(s -> sb.append(s.toString()).append("\n"));
            throw new RuntimeException(sb.toString());
        }
    }

    @Nullable
    @Override
    public ModuleWizardStep modifySettingsStep(@NotNull SettingsStep settingsStep) {
        final ModuleNameLocationSettings nameLocationSettings = settingsStep.getModuleNameLocationSettings();
        final DubboModel dubboModel = getDubboModel();
        if (nameLocationSettings != null) {
            // The suggested module name is the artifact id passed through
            // StringUtil.sanitizeJavaIdentifier. When a target module is set, the content root
            // becomes that module's root path, a slash, and the artifact id.
            nameLocationSettings.setModuleName(StringUtil.sanitizeJavaIdentifier(dubboModel.getArtifactId()));
            if (getDubboModel().getAddAsToModule() != null) {
                nameLocationSettings.setModuleContentRoot(
                        dubboModel.getAddAsToModule().getRootPath() + "/" + dubboModel.getArtifactId());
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
        // No source paths are reported and both source-path mutators ignore their input, so this
        // builder registers no source folders itself.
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
        return 80;
    }

    @Override
    public void setSourcePaths(List<Pair<String, String>> list) {

    }

    @Override
    public boolean isSuitableSdkType(SdkTypeId sdkType) {
        // Only the Java SDK type is accepted, compared by identity with its shared instance.
        return sdkType == JavaSdk.getInstance();
    }

    @Override
    public void addSourcePath(Pair<String, String> pair) {

    }

    @Nullable
    @Override
    public String getBuilderId() {
        return "DUBBO";
    }

    public Icon getNodeIcon() {
        // Builds a new icon from the bundled resource on each call.
        return new ImageIcon(DubboModuleBuilder.class.getResource("/icons/dubbo.png"));
    }

    public DubboModel getDubboModel() {
        return dubboModel;
    }

    public DubboWizardService getService() {
        // Looks up the service for the build type at the moment of the call, so it follows any
        // later change to the project type.
        return DubboWizardService.getInstance(dubboModel.getProjectType());
    }

    public WizardContext getContext() {
        return context;
    }

    public boolean isGradleEnabled() {
        return this.gradleEnabled;
    }

    public boolean isMavenEnabled() {
        return this.mavenEnabled;
    }
}
