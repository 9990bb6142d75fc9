// Stand-in for the Gradle Tooling API (org.gradle.tooling, served from Gradle's own repository, not Maven Central): only the members this project calls.
package org.gradle.internal.impldep.javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a value that may be null. */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nullable {
}
