// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/** The roots of a module being set up: its content roots and SDK. */
public class ModifiableRootModel {
    private final Module module;
    private final List<VirtualFile> contentRoots = new ArrayList<>();
    private Sdk sdk;

    public ModifiableRootModel(Module module) {
        this.module = module;
    }

    public Module getModule() {
        return module;
    }

    public Project getProject() {
        return module.getProject();
    }

    public void addContentEntry(VirtualFile root) {
        contentRoots.add(root);
    }

    public VirtualFile[] getContentRoots() {
        return contentRoots.toArray(VirtualFile.EMPTY_ARRAY);
    }

    public void setSdk(Sdk sdk) {
        this.sdk = sdk;
    }

    /** The module takes the project's SDK. */
    public void inheritSdk() {
        sdk = ProjectRootManager.getInstance(getProject()).getProjectSdk();
    }

    public Sdk getSdk() {
        return sdk;
    }
}
