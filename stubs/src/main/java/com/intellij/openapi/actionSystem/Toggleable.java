// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem;

public interface Toggleable {
    String SELECTED_PROPERTY = "selected";

    static boolean isSelected(Presentation presentation) {
        return Boolean.TRUE.equals(presentation.getClientProperty(SELECTED_PROPERTY));
    }

    static void setSelected(Presentation presentation, boolean selected) {
        presentation.putClientProperty(SELECTED_PROPERTY, selected);
    }
}
