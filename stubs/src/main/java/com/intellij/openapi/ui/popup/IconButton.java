// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

public class IconButton extends ActiveIcon {
    private final String tooltip;

    public IconButton(String tooltip, Icon regular, Icon hovered) {
        super(regular, regular);
        this.tooltip = tooltip;
    }

    public IconButton(String tooltip, Icon regular) {
        this(tooltip, regular, regular);
    }

    public String getTooltip() {
        return tooltip;
    }
}
