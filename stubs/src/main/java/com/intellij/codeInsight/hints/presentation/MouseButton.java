// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints.presentation;

import javax.swing.SwingUtilities;
import java.awt.event.MouseEvent;

public enum MouseButton {
    Left, Middle, Right;

    static MouseButton fromEvent(MouseEvent e) {
        return SwingUtilities.isRightMouseButton(e) ? Right : SwingUtilities.isMiddleMouseButton(e) ? Middle : Left;
    }
}
