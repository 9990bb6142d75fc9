// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots;

/** Tells an SDK's Java release. */
public final class JavaSdkVersionUtil {
    private JavaSdkVersionUtil() {
    }

    public static JavaSdkVersion getJavaSdkVersion(Sdk sdk) {
        return sdk == null ? null : JavaSdkVersion.fromVersionString(sdk.getVersionString());
    }
}
