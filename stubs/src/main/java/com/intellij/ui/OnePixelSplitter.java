// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

public class OnePixelSplitter extends JBSplitter {
    public OnePixelSplitter() {
        super();
    }

    public OnePixelSplitter(boolean vertical) {
        super(vertical);
    }

    public OnePixelSplitter(boolean vertical, float proportion) {
        super(vertical, proportion);
    }
}
