// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots;

/** A kind of SDK, by name. */
public abstract class SdkType implements SdkTypeId {
    private final String name;

    protected SdkType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
