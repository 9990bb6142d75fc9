// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.patterns;

public class StandardPatterns {
    public static StringPattern string() {
        return new StringPattern(s -> true);
    }
}
