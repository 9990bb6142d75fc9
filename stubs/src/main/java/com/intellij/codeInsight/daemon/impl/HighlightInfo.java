// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

/** A highlight the code analysis found in a file. */
public class HighlightInfo {
}
