// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.comparison;

public enum ComparisonPolicy {
    DEFAULT, TRIM_WHITESPACES, IGNORE_WHITESPACES
}
