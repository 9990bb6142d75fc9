package com.tordenix.intellij.qoder.search.util;

import com.intellij.openapi.ui.popup.JBPopup;

import javax.swing.JList;

public class PopUtil {
    /**
     * True only for a popup that is non-null, not disposed and currently visible.
     */
    public static boolean isPopUsable(JBPopup jbPopup) {
        if (jbPopup == null || jbPopup.isDisposed() || !jbPopup.isVisible()) {
            return false;
        }
        return true;
    }

    /**
     * True only when the list exists, its model has at least one element and the list is visible.
     */
    public static boolean isNotNullJList(JList jList) {
        if (jList != null && jList.getModel().getSize() != 0 && jList.isVisible()) {
            return true;
        }
        return false;
    }
}
