// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.java.stubs.index;

import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Collections;

/** The names of the project's Java methods; the stand-in indexes no language, so it holds none. */
public class JavaMethodNameIndex {
    private static final JavaMethodNameIndex INSTANCE = new JavaMethodNameIndex();

    public static JavaMethodNameIndex getInstance() {
        return INSTANCE;
    }

    public Collection<String> getAllKeys(Project project) {
        return Collections.emptyList();
    }
}
