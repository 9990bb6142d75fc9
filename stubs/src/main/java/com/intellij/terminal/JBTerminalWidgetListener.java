// Stand-in for the IDE's terminal widget (com.intellij.terminal): only the members this project calls.
package com.intellij.terminal;

/** Hears a terminal widget's session events. */
public interface JBTerminalWidgetListener {
    void onNewSession();

    void onTerminalStarted();

    void onPreviousTabSelected();

    void onNextTabSelected();

    void onSessionClosed();

    void showTabs();
}
