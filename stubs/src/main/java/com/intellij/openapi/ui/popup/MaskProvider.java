// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui.popup;

import java.awt.Shape;

public interface MaskProvider {
    Shape getMask(java.awt.Dimension size);
}
