// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.dom.model;

/** A module entry of a pom. */
public interface MavenDomModule {
    void setStringValue(String value);
}
