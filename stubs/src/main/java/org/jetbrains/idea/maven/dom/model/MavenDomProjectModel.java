// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.dom.model;

/** A pom as an editable model; each change is written to the file at once. */
public interface MavenDomProjectModel {
    /** The packaging element. */
    MavenDomModule getPackaging();

    MavenDomModules getModules();
}
