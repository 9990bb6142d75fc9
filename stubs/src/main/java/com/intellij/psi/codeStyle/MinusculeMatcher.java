// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.text.Matcher;

/** A matcher that can tell which parts of a name matched. */
public abstract class MinusculeMatcher implements Matcher {
    public abstract Iterable<TextRange> matchingFragments(String name);
}
