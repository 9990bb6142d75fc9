// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

public final class JavaProjectRootsUtil {
    private JavaProjectRootsUtil() {
    }

    /** Whether the folder holds sources a build tool generates (a "generated" folder, as under target/ or build/). */
    public static boolean isForGeneratedSources(SourceFolder folder) {
        return folder.getUrl().matches(".*/generated[^/]*(/.*)?");
    }
}
