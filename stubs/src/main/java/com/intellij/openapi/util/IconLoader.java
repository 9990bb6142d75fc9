// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

/** Loads PNG/GIF/JPEG icons from the classpath; an SVG (which Swing cannot draw) or a missing one is a blank 16x16 placeholder. */
public final class IconLoader {
    private IconLoader() {
    }

    public static Icon getIcon(String path) {
        return getIcon(path, IconLoader.class);
    }

    public static Icon getIcon(String path, Class<?> aClass) {
        Icon icon = findIcon(path, aClass);
        return icon != null ? icon : new Blank();
    }

    public static Icon findIcon(String path) {
        return findIcon(path, IconLoader.class);
    }

    public static Icon findIcon(String path, Class<?> aClass) {
        URL url = aClass.getResource(path.startsWith("/") ? path : "/" + path);
        if (url == null) return null;
        return path.endsWith(".svg") ? new Blank() : new ImageIcon(url);
    }

    private static final class Blank implements Icon {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }
    }
}
