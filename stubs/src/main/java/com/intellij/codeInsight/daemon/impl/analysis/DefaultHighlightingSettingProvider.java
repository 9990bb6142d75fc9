// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** How much checking a file gets by default; null leaves it to the platform. */
public abstract class DefaultHighlightingSettingProvider {
    public abstract FileHighlightingSetting getDefaultSetting(Project project, VirtualFile file);
}
