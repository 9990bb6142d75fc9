// Stand-in for the Gradle Tooling API (org.gradle.tooling, served from Gradle's own repository, not Maven Central): only the members this project calls.
package org.gradle.tooling;

import java.io.File;

/** Fetches a model of the build, run with a Java home and JVM arguments. */
public interface ModelBuilder<T> {
    ModelBuilder<T> setJavaHome(File javaHome);

    ModelBuilder<T> setJvmArguments(String... jvmArguments);

    T get();
}
