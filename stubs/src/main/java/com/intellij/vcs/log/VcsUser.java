// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcs.log;

public interface VcsUser {
    String getName();

    String getEmail();
}
