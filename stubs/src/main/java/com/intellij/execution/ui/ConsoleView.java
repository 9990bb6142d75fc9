// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnAction;

public interface ConsoleView extends ExecutionConsole {
    void print(String text, ConsoleViewContentType contentType);

    void clear();

    void printHyperlink(String hyperlinkText, com.intellij.execution.filters.HyperlinkInfo info);

    void scrollTo(int offset);

    void attachToProcess(ProcessHandler processHandler);

    void setOutputPaused(boolean value);

    boolean isOutputPaused();

    int getContentSize();

    AnAction[] createConsoleActions();

    void requestScrollingToEnd();
}
