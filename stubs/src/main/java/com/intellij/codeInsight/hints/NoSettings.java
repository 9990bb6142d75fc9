// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints;

/** The settings of a provider that has none. */
public class NoSettings {
}
