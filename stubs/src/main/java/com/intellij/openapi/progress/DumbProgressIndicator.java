// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress;

public class DumbProgressIndicator extends EmptyProgressIndicator {
    public static final DumbProgressIndicator INSTANCE = new DumbProgressIndicator();
}
