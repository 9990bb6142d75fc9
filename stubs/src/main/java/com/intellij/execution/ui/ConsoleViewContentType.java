// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.ui;

import java.awt.Color;

public class ConsoleViewContentType {
    /**
     * These colors are fixed, and the plain kinds have none. The platform takes each kind's text
     * attributes from the editor's color scheme instead.
     */
    public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT", null);
    public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT", new Color(0xC0392B));
    public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT", new Color(0x2E6DA4));
    public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT", new Color(0x27AE60));
    public static final ConsoleViewContentType LOG_INFO_OUTPUT = new ConsoleViewContentType("LOG_INFO_OUTPUT", null);
    public static final ConsoleViewContentType LOG_WARNING_OUTPUT = new ConsoleViewContentType("LOG_WARNING_OUTPUT", new Color(0xB9770E));
    public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT", new Color(0xC0392B));

    private final String name;
    private final Color color;

    public ConsoleViewContentType(String name, Color color) {
        this.name = name;
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        return name;
    }
}
