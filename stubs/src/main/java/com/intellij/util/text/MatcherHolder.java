// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.text;

import javax.swing.JComponent;

/** The matcher a list's speed search associates with it, kept as a client property of the list. */
public final class MatcherHolder {
    private static final String KEY = "MatcherHolder.matcher";

    private MatcherHolder() {
    }

    public static Matcher getAssociatedMatcher(JComponent component) {
        Object matcher = component.getClientProperty(KEY);
        return matcher instanceof Matcher ? (Matcher) matcher : null;
    }
}
