// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.JavaSdkVersion;
import com.intellij.openapi.projectRoots.Sdk;

/** The Java SDK kind. */
public class JavaSdkImpl extends JavaSdk {
    public static final JavaSdkImpl INSTANCE = new JavaSdkImpl();

    private JavaSdkImpl() {
        super("JavaSDK");
    }

    @Override
    public JavaSdkVersion getVersion(Sdk sdk) {
        return JavaSdkVersion.fromVersionString(sdk.getVersionString());
    }
}
