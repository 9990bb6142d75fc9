// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

public interface AnActionButtonRunnable {
    void run(AnActionButton button);
}
