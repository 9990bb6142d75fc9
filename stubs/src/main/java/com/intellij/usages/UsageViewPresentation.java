// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.usages;

/** How a usage view is titled; the stand-in keeps nothing of it. */
public class UsageViewPresentation {
}
