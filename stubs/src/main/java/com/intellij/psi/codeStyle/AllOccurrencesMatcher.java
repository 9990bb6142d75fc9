// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Matches every occurrence of a pattern's text in a name; '*' in the pattern stands for any text. */
public final class AllOccurrencesMatcher extends MinusculeMatcher {
    private final String text;
    private final boolean caseSensitive;

    private AllOccurrencesMatcher(String text, boolean caseSensitive) {
        this.text = text;
        this.caseSensitive = caseSensitive;
    }

    public static MinusculeMatcher create(String pattern, NameUtil.MatchingCaseSensitivity sensitivity, String hardSeparators) {
        return new AllOccurrencesMatcher(pattern.replace("*", ""), sensitivity == NameUtil.MatchingCaseSensitivity.ALL);
    }

    @Override
    public boolean matches(String name) {
        return text.isEmpty() || matchingFragments(name).iterator().hasNext();
    }

    @Override
    public Iterable<TextRange> matchingFragments(String name) {
        List<TextRange> ranges = new ArrayList<>();
        if (name == null || text.isEmpty()) {
            return ranges;
        }
        String haystack = caseSensitive ? name : name.toLowerCase(Locale.ROOT);
        String needle = caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        for (int i = haystack.indexOf(needle); i >= 0; i = haystack.indexOf(needle, i + needle.length())) {
            ranges.add(new TextRange(i, i + needle.length()));
        }
        return ranges;
    }
}
