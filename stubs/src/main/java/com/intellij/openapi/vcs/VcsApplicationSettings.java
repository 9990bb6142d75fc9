// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

/** The application's version-control options. */
public final class VcsApplicationSettings {
    private static final VcsApplicationSettings INSTANCE = new VcsApplicationSettings();

    /** Commit from the Commit tool window rather than a commit dialog. */
    public boolean COMMIT_FROM_LOCAL_CHANGES = true;

    public static VcsApplicationSettings getInstance() {
        return INSTANCE;
    }
}
