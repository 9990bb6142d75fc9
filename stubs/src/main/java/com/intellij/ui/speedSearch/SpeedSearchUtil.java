// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.speedSearch;

import com.intellij.openapi.util.TextRange;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import java.awt.Color;

public final class SpeedSearchUtil {
    private SpeedSearchUtil() {
    }

    /** Appends the text, its matched ranges in the highlighted style and the rest in the plain one. */
    public static void appendColoredFragments(SimpleColoredComponent component, String text, Iterable<TextRange> colored,
                                              SimpleTextAttributes plain, SimpleTextAttributes highlighted) {
        int last = 0;
        for (TextRange range : colored) {
            int start = Math.max(range.getStartOffset(), last);
            int end = Math.min(range.getEndOffset(), text.length());
            if (start >= end) continue;
            if (start > last) component.append(text.substring(last, start), plain);
            component.append(text.substring(start, end), highlighted);
            last = end;
        }
        if (last < text.length()) component.append(text.substring(last), plain);
    }

    /** Appends the text; this host's speed search marks no matches in it, so the matcher is not consulted. */
    public static void appendColoredFragmentForMatcher(String text, SimpleColoredComponent component, SimpleTextAttributes attributes,
                                                       Object matcher, Color selectedBg, boolean selected) {
        component.append(text, attributes);
    }
}
