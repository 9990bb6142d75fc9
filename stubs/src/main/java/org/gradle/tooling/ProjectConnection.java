// Stand-in for the Gradle Tooling API (org.gradle.tooling, served from Gradle's own repository, not Maven Central): only the members this project calls.
package org.gradle.tooling;

/** A connection to a Gradle build. */
public interface ProjectConnection extends AutoCloseable {
    <T> ModelBuilder<T> model(Class<T> modelType);

    @Override
    void close();
}
