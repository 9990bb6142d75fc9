// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.Pair;

import java.util.List;

/** A builder's source roots: pairs of a folder path and a package prefix. */
public interface SourcePathsBuilder {
    List<Pair<String, String>> getSourcePaths() throws ConfigurationException;

    void setSourcePaths(List<Pair<String, String>> sourcePaths);

    void addSourcePath(Pair<String, String> sourcePathInfo);
}
