// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log;

/** A commit's hash. */
public interface Hash {
    String asString();
}
