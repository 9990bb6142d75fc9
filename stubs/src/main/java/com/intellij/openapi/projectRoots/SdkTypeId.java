// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.projectRoots;

/** Identifies a kind of SDK. */
public interface SdkTypeId {
    String getName();
}
