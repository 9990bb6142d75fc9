// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.standin.ProjectManagerImpl;

import javax.swing.Icon;
import java.io.File;
import java.nio.file.Path;

/**
 * Builds a new module or project for a new project wizard: its steps, the folder of its content root, the SDK chosen
 * (myJdk), and the root model it fills.
 */
public abstract class ModuleBuilder {
    protected Sdk myJdk;
    private String contentEntryPath;

    public abstract ModuleType getModuleType();

    public abstract void setupRootModel(ModifiableRootModel model) throws ConfigurationException;

    public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
        return new ModuleWizardStep[0];
    }

    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        return null;
    }

    public ModuleWizardStep modifySettingsStep(SettingsStep settingsStep) {
        return null;
    }

    /** Makes the project's folder and opens it in the host. */
    public Project createProject(String name, String path) {
        new File(path).mkdirs();
        return ProjectManagerImpl.getInstanceImpl().openProject(Path.of(path));
    }

    public String getContentEntryPath() {
        return contentEntryPath;
    }

    public void setContentEntryPath(String path) {
        contentEntryPath = path;
    }

    public String getDescription() {
        return getModuleType().getDescription();
    }

    public String getGroupName() {
        return getPresentableName();
    }

    public String getPresentableName() {
        return getModuleType().getName();
    }

    public String getParentGroup() {
        return null;
    }

    public int getWeight() {
        return 0;
    }

    public boolean isSuitableSdkType(SdkTypeId sdkType) {
        return true;
    }

    public String getBuilderId() {
        return getClass().getName();
    }

    public Icon getNodeIcon() {
        return null;
    }
}
