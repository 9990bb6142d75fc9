// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.search;

/** Where a search looks. */
public class SearchScope {
}
