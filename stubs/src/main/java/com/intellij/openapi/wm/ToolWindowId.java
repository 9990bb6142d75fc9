// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.wm;

public interface ToolWindowId {
    String RUN = "Run";
    String DEBUG = "Debug";
    String MESSAGES_WINDOW = "Messages";
}
