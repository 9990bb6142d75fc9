// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.text;

/** Tells whether a name matches a pattern. */
public interface Matcher {
    boolean matches(String name);
}
