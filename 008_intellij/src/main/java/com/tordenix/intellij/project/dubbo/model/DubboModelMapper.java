/*
 * Prepares the wizard model for the shared generator code by copying its IDE-side choices into
 * inherited fields, and turns a finished model into a ProjectInfo.
 */
package com.tordenix.intellij.project.dubbo.model;

import com.tordenix.commons.util.Platform;
import com.intellij.openapi.projectRoots.JavaSdkVersion;
import com.intellij.openapi.projectRoots.JavaSdkVersionUtil;
import com.intellij.openapi.projectRoots.Sdk;

public class DubboModelMapper {

    public static void ideaModelToCommonsModel(DubboModel dubboModel) {
        dubboModel.setPlatform(Platform.IDEA);

        // Each block runs only when the user picked that module; otherwise the inherited path and
        // parent fields are left as they were.
        if (dubboModel.getAddAsToModule() != null) {
            dubboModel.setAddAsToPath(dubboModel.getAddAsToModule().getRootPath());
        }
        
        if (dubboModel.getParentModule() != null) {
            ProjectInfo parent = dubboModel.getParentModule();

            dubboModel.setParentPath(parent.getRootPath());
            dubboModel.setParentArtifactId(parent.getArtifactId());
            dubboModel.setParentGroupId(parent.getGroupId());
            dubboModel.setParentVersion(parent.getVersion());
        }

        Sdk sdk = dubboModel.getSdk();
        // The stored number is the ordinal of the JavaSdkVersion constant, so it follows that
        // enum's declaration order; with no SDK chosen at all the value is 8.
        if (sdk != null) {
            JavaSdkVersion sdkVersion = JavaSdkVersionUtil.getJavaSdkVersion(sdk);
            // an SDK whose version is unknown falls back to the default Java version
            dubboModel.setJavaVersion(sdkVersion != null ? sdkVersion.ordinal() : 8);
        } else {
            dubboModel.setJavaVersion(8);
        }
    }

    /**
     * Copies the model's coordinates and root path into a new ProjectInfo, the form
     * changeParentSettings takes as its child.
     */
    public static ProjectInfo dubboModelToProjectInfo(DubboModel dubboModel) {
        ProjectInfo projectInfo = new ProjectInfo();
        projectInfo.setArtifactId(dubboModel.getArtifactId());
        projectInfo.setVersion(dubboModel.getVersion());
        projectInfo.setGroupId(dubboModel.getGroupId());
        projectInfo.setRootPath(dubboModel.getRootPath());
        return projectInfo;
    }
    
}
