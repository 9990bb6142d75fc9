// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.projectImport;

/** Offers the import of a build tool's project into the IDE's project model. */
public abstract class ProjectImportProvider {
}
