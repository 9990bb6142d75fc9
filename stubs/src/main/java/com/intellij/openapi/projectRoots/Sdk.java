// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots;

/** An SDK the project or a module builds with: its kind, name, home folder and version. */
public interface Sdk {
    SdkTypeId getSdkType();

    String getName();

    String getHomePath();

    String getVersionString();
}
