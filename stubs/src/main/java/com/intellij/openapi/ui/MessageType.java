// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import javax.swing.Icon;
import javax.swing.UIManager;
import java.awt.Color;

public final class MessageType {
    /**
     * The icons here come from the Swing look and feel rather than the platform's own icon set.
     */
    public static final MessageType ERROR = new MessageType("Error", UIManager.getIcon("OptionPane.errorIcon"), new Color(0xF5E6E7));
    public static final MessageType INFO = new MessageType("Info", UIManager.getIcon("OptionPane.informationIcon"), new Color(0xE6EEF7));
    public static final MessageType WARNING = new MessageType("Warning", UIManager.getIcon("OptionPane.warningIcon"), new Color(0xF5F0E6));

    private final String name;
    private final Icon defaultIcon;
    private final Color popupBackground;

    private MessageType(String name, Icon defaultIcon, Color popupBackground) {
        this.name = name;
        this.defaultIcon = defaultIcon;
        this.popupBackground = popupBackground;
    }

    public Icon getDefaultIcon() {
        return defaultIcon;
    }

    public Color getPopupBackground() {
        return popupBackground;
    }

    @Override
    public String toString() {
        return name;
    }
}
