// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.notification.impl.ui;

import javax.swing.UIManager;
import java.awt.Font;

public final class NotificationsUtil {
    private NotificationsUtil() {
    }

    /** The name of the font notifications are written in: the look and feel's label font. */
    public static String getFontName() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font.getName() : Font.DIALOG;
    }
}
