// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.projectRoots.impl.JavaSdkImpl;

/** The kind of SDK that Java builds with. */
public abstract class JavaSdk extends SdkType {
    protected JavaSdk(String name) {
        super(name);
    }

    public static JavaSdk getInstance() {
        return JavaSdkImpl.INSTANCE;
    }

    /** The language level of the SDK, or null when its version is unknown. */
    public abstract JavaSdkVersion getVersion(Sdk sdk);
}
