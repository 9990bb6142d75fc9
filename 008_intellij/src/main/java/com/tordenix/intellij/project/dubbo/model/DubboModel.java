/*
 * Holds the IDE-side wizard choices on top of the shared wizard model: the parent project, the
 * module to add into, and the chosen SDK. DubboModelMapper reads all three and copies them into
 * the inherited fields.
 */
package com.tordenix.intellij.project.dubbo.model;

import com.tordenix.commons.dubbo.DubboWizardModel;
import com.intellij.openapi.projectRoots.Sdk;

public class DubboModel extends DubboWizardModel {

    private ProjectInfo parentModule = null;

    private ProjectInfo addAsToModule = null;

    private Sdk sdk;

    public ProjectInfo getParentModule() {
        return parentModule;
    }

    public void setParentModule(ProjectInfo parentModule) {
        this.parentModule = parentModule;
    }

    public ProjectInfo getAddAsToModule() {
        return addAsToModule;
    }

    public void setAddAsToModule(ProjectInfo addAsToModule) {
        this.addAsToModule = addAsToModule;
    }

    public Sdk getSdk() {
        return sdk;
    }

    public void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }
}
