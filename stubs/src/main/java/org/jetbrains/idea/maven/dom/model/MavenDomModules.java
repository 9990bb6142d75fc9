// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.dom.model;

/** The modules element of a pom. */
public interface MavenDomModules {
    MavenDomModule addModule();
}
