// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.requests;

import com.intellij.openapi.util.UserDataHolderBase;

/** What a diff viewer is asked to show. */
public abstract class DiffRequest extends UserDataHolderBase {
    public abstract String getTitle();
}
