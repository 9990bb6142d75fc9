// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

/** A source root of a content entry. */
public interface SourceFolder extends ContentFolder {
}
