// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import java.awt.event.MouseEvent;

public interface MouseChecker {
    boolean check(MouseEvent event);
}
