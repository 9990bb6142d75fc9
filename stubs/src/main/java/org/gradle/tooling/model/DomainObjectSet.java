// Stand-in for the Gradle Tooling API (org.gradle.tooling, served from Gradle's own repository, not Maven Central): only the members this project calls.
package org.gradle.tooling.model;

import java.util.List;

/** A set of model objects. */
public interface DomainObjectSet<T> extends Iterable<T> {
    List<T> getAll();

    int size();
}
