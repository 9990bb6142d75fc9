// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.annotation;

/** How serious a highlight is; ordered by value. */
public class HighlightSeverity implements Comparable<HighlightSeverity> {
    public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);

    public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK WARNING", 200);

    public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);

    public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

    public final String myName;

    public final int myVal;

    public HighlightSeverity(String name, int value) {
        this.myName = name;
        this.myVal = value;
    }

    public String getName() {
        return myName;
    }

    @Override
    public int compareTo(HighlightSeverity other) {
        return Integer.compare(myVal, other.myVal);
    }

    @Override
    public String toString() {
        return myName;
    }
}
