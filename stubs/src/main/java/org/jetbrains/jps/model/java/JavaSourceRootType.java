// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package org.jetbrains.jps.model.java;

/** The kinds of Java source roots, with the folder a Maven or Gradle layout gives each under a content root. */
public final class JavaSourceRootType {
    public static final JavaSourceRootType SOURCE = new JavaSourceRootType("src/main/java");
    public static final JavaSourceRootType TEST_SOURCE = new JavaSourceRootType("src/test/java");

    private final String conventionalPath;

    private JavaSourceRootType(String conventionalPath) {
        this.conventionalPath = conventionalPath;
    }

    public String getConventionalPath() {
        return conventionalPath;
    }
}
