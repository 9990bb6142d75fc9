// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.contents;

import com.intellij.openapi.util.UserDataHolder;

/** One side of a diff. */
public interface DiffContent extends UserDataHolder {
}
