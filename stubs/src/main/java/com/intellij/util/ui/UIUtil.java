// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;

/** Swing helpers and look-and-feel values. */
public final class UIUtil {
    public enum ComponentStyle {
        LARGE, REGULAR, SMALL, MINI
    }

    public enum FontColor {
        NORMAL, BRIGHTER
    }

    private UIUtil() {
    }

    public static void invokeLaterIfNeeded(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeLater(runnable);
    }

    public static void setBackgroundRecursively(Component component, Color bg) {
        component.setBackground(bg);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) setBackgroundRecursively(child, bg);
        }
    }

    public static <T> T getParentOfType(Class<? extends T> cls, Component c) {
        for (Component p = c; p != null; p = p.getParent()) {
            if (cls.isInstance(p)) return cls.cast(p);
        }
        return null;
    }

    public static boolean isUnderDarcula() {
        return JBColor.isDark();
    }

    public static boolean isToUseDottedCellBorder() {
        return true;
    }

    public static boolean isRetina() {
        if (GraphicsEnvironment.isHeadless()) return false;
        AffineTransform t = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getDefaultTransform();
        return t.getScaleX() >= 2;
    }

    public static String rightArrow() {
        return "\u2192";
    }

    private static Color color(String key, Color fallback) {
        Color c = UIManager.getColor(key);
        return c != null ? c : fallback;
    }

    public static Color getListBackground() {
        return color("List.background", Color.WHITE);
    }

    public static Color getTableBackground() {
        return color("Table.background", Color.WHITE);
    }

    public static Font getLabelFont() {
        return JBUI.Fonts.label();
    }

    /** A CSS rule giving the font's family and size, for HTML shown in Swing. */
    public static String getCssFontDeclaration(Font font) {
        return "<style>body, div, td, p {font-family: '" + font.getFamily() + "'; font-size: " + font.getSize() + "pt;}</style>";
    }

    /** The font of a label of the style: smaller for small and mini. */
    public static Font getLabelFont(ComponentStyle style) {
        Font font = getLabelFont();
        switch (style) {
            case LARGE:
                return font.deriveFont(font.getSize2D() + 2);
            case SMALL:
                return font.deriveFont(font.getSize2D() - 2);
            case MINI:
                return font.deriveFont(font.getSize2D() - 4);
            default:
                return font;
        }
    }

    public static Color getLabelFontColor(FontColor fontColor) {
        Color c = color("Label.foreground", Color.BLACK);
        // Brighter is a fixed grey pair in this stub, where the platform derives a lighter shade
        // from the label foreground.
        return fontColor == FontColor.BRIGHTER ? new JBColor(Color.GRAY, new Color(0x8C8C8C)) : c;
    }
}
