// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;

/** The project's roots. The host keeps no SDK table: a project builds with the Java that runs the host. */
public class ProjectRootManager {
    private static final Sdk RUNNING_JAVA = new Sdk() {
        @Override
        public SdkTypeId getSdkType() {
            return JavaSdk.getInstance();
        }

        @Override
        public String getName() {
            return System.getProperty("java.specification.version");
        }

        @Override
        public String getHomePath() {
            return System.getProperty("java.home");
        }

        @Override
        public String getVersionString() {
            return "java version \"" + System.getProperty("java.version") + "\"";
        }
    };

    private ProjectRootManager() {
    }

    public static ProjectRootManager getInstance(Project project) {
        return new ProjectRootManager();
    }

    public Sdk getProjectSdk() {
        return RUNNING_JAVA;
    }
}
