// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff;

import com.intellij.openapi.util.UserDataHolderBase;

/** What a diff viewer keeps about the diff it shows. */
public abstract class DiffContext extends UserDataHolderBase {
}
