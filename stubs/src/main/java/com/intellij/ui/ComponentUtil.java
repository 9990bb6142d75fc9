// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.util.ui.UIUtil;

import java.awt.Component;

public final class ComponentUtil {
    private ComponentUtil() {
    }

    public static <T> T getParentOfType(Class<? extends T> cls, Component c) {
        return UIUtil.getParentOfType(cls, c);
    }
}
