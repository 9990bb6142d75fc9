// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.diff;

public class FilesTooBigForDiffException extends Exception {
    public FilesTooBigForDiffException() {
        super("files are too big to compare");
    }
}
