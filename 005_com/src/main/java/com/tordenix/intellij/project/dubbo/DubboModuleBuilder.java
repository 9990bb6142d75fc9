/*
 * Drives the IDE's new-project wizard for a Dubbo project. It picks Maven or Gradle from the open
 * project and the enabled build plugins, and collects the wizard choices into one DubboModel. At
 * setupRootModel it generates the project into an empty content root. createWizardSteps must run
 * before setupRootModel, because it stores the WizardContext that setupRootModel reads when
 * linking the new module to a parent. Work that depends on the build tool, such as import and
 * parent registration, goes to the DubboWizardService chosen from the model's project type, so
 * setProjectType decides what getService returns.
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
     * Single mutable model shared by the wizard steps and the setters below; setupRootModel adds
     * root path, module name and SDK just before generation.
     */
    private final DubboModel dubboModel = new DubboModel();

    private WizardContext context;

    /**
     * Evaluated once when the builder is constructed; a plugin enabled or disabled later is not
     * seen by this instance.
     */
    private final boolean gradleEnabled = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle");
    private final boolean mavenEnabled = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven");

    @Override
    public ModuleWizardStep[] createWizardSteps(@NotNull WizardContext wizardContext,
                                                @NotNull ModulesProvider modulesProvider) {
        // Without this check the final else below would pick Gradle even when the Gradle plugin is
        // disabled.
        if (!mavenEnabled && !gradleEnabled) {
            throw new IllegalStateException("both maven and gradle plugins are disabled");
        }

        this.context = wizardContext;

        Project project = context.getProject();

        // Preference order is the build system of the currently open project first, then Maven if
        // enabled, else Gradle; e.g. with only Gradle enabled and no open project, the last branch
        // picks GRADLE.
        if (project != null && mavenEnabled && MavenProjectUtils.isMavenProject(project)) {
            this.setProjectType(ProjectType.MAVEN);
        }
        else if (project != null && gradleEnabled && GradleProjectUtils.isGradleProject(project)) {
            this.setProjectType(ProjectType.GRADLE);
        }
        else {
            if (mavenEnabled) {
                this.setProjectType(ProjectType.MAVEN);
            }
            else {
                this.setProjectType(ProjectType.GRADLE);
            }
        }

        // Only the configuration step is returned here; the SDK step is supplied separately by
        // getCustomOptionsStep.
        return new ModuleWizardStep[]{new ProjectConfigStep(this)};
    }

    @Override
    public boolean isSuitableSdkType(SdkTypeId sdkType) {
        // Identity comparison with the Java SDK type singleton, so only Java SDKs are offered.
        return sdkType == JavaSdk.getInstance();
    }

    private VirtualFile createAndGetContentEntry() {
        // Creates the directory tree if missing, then refreshes the virtual file system so the new
        // folder can be found; the lookup can still return null if the path is not found.
        String path = FileUtil.toSystemDependentName(getContentEntryPath());
        new File(path).mkdirs();
        return LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    }

    /**
     * Ignored: this builder takes no source paths, and getSourcePaths reports none.
     */
    @Override
    public void addSourcePath(Pair<String, String> sourcePathInfo) {
    }

    public void setProjectType(ProjectType projectType) {
        this.dubboModel.setProjectType(projectType);
    }

    public void setRegistryType(DubboWizardModel.REGISTRY registryType) {
        this.dubboModel.setRegistry(registryType);
    }

    public void setConfigurationType(DubboWizardModel.CONFIGURATION_TYPE configurationType) {
        this.dubboModel.setConfigurationType(configurationType);
    }

    @Nullable
    public Project createProject(String name, String path) {
        // After the platform creates the project, the build-specific service schedules its import,
        // and the external-system manager finishes setup on the returned project.
        Project project = super.createProject(name, path);
        this.getService().importProject(project);
        return ExternalProjectsManagerImpl.setupCreatedProject(project);
    }

    @Nullable
    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        return new ChooseSdkStep(context);
    }

    @Override
    public void setupRootModel(@NotNull ModifiableRootModel modifiableRootModel) throws ConfigurationException {
        //获取内容根路径
        final VirtualFile root = createAndGetContentEntry();

        // A folder that already has a Maven or Gradle build file is rejected, so generation never
        // writes over an existing build.
        VirtualFile pom = root.findChild("pom.xml");
        VirtualFile buildGradle = root.findChild("build.gradle");

        if (pom != null || buildGradle != null) {
            throw new ConfigurationException("a project already exists in content root folder, please choose an empty folder");
        }

        dubboModel.setRootPath(root.getPath());
        dubboModel.setName(modifiableRootModel.getModule().getName());
        //为给定的根添加内容条目
        modifiableRootModel.addContentEntry(root);

        //设置所选jdk
        if (myJdk != null) {
            modifiableRootModel.setSdk(myJdk);
        }
        else {
            // With no SDK chosen in the wizard, the module uses the project SDK.
            modifiableRootModel.inheritSdk();
        }

        // Read back after setting or inheriting, so the model gets the effective SDK; if it is
        // null the model's SDK is left unchanged.
        Sdk sdk = modifiableRootModel.getSdk();

        if (sdk != null) {
            dubboModel.setSdk(sdk);
        }

        // Copies the IDE-side values into the shared commons model, so it must run after root
        // path, name and SDK are set.
        DubboModelMapper.ideaModelToCommonsModel(dubboModel);

        DubboService service = new DubboService();

        try {
            service.generateDubboProject(dubboModel);

            // The usage statistic is recorded only after generation succeeds.
            PluginUtils.stat(EventTypeEnum.Dubbo_Project_Create);

            // The parent build file is updated only when the new module has a parent and the
            // wizard runs inside an open project.
            if (dubboModel.getParentModule() != null && context.getProject() != null) {
                ProjectInfo info = DubboModelMapper.dubboModelToProjectInfo(dubboModel);
                getService().changeParentSettings(context.getProject(), info);
            }
        }
        catch (Exception e) {
            // Logged at debug only; the user sees the failure through the rethrown exception,
            // whose message carries the stack trace as text because the cause is not chained.
            logger.debug("create dubbo project failed", e);
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage()).append("\n");
            Arrays.stream(e.getStackTrace()).forEach(s -> {
                sb.append(s.toString()).append("\n");
            });
            throw new RuntimeException(sb.toString());
        }
    }

    @Nullable
    @Override
    public ModuleWizardStep modifySettingsStep(@NotNull SettingsStep settingsStep) {
        //修改项目名称和内容根路径
        ModuleNameLocationSettings nameLocationSettings = settingsStep.getModuleNameLocationSettings();
        DubboModel model = this.getDubboModel();
        if (nameLocationSettings != null) {
            // The default module name is the artifact id turned into a valid Java identifier.
            nameLocationSettings.setModuleName(StringUtil.sanitizeJavaIdentifier(model.getArtifactId()));
            if (this.getDubboModel().getAddAsToModule() != null) {
                ProjectInfo info = this.getDubboModel().getAddAsToModule();
                // When the module is added into an existing one, its content root becomes a
                // subfolder named after the artifact id; e.g. root /work/parent and artifact demo
                // give /work/parent/demo.
                nameLocationSettings.setModuleContentRoot(info.getRootPath() + "/" + model.getArtifactId());
            }
        }
        return super.modifySettingsStep(settingsStep);
    }

    @Override
    public void setSourcePaths(List<Pair<String, String>> sourcePaths) {
    }

    @Override
    public List<Pair<String, String>> getSourcePaths() throws ConfigurationException {
        // Always empty, so the platform creates no source roots from this builder.
        return Collections.emptyList();
    }

    @Override
    public ModuleType getModuleType() {
        return StdModuleTypes.JAVA;
    }

    @Override
    public String getDescription() {
        return "Quickly create a Apache Dubbo project in the visualization wizard.";
    }

    @Nullable
    @Override
    public String getBuilderId() {
        return "DUBBO";
    }

    @Override
    public Icon getNodeIcon() {
        return new ImageIcon(DubboModuleBuilder.class.getResource("/icons/dubbo.png"));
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

    public DubboModel getDubboModel() {
        return dubboModel;
    }

    public DubboWizardService getService() {
        // Resolved again on each call from the current project type, so a later setProjectType
        // changes which service is returned.
        return DubboWizardService.getInstance(this.dubboModel.getProjectType());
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
