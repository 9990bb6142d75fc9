// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import com.intellij.ui.JBColor;
import com.intellij.ui.border.CustomLineBorder;

import javax.swing.UIManager;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/** Sizes, insets, borders, fonts and theme colours; sizes are not scaled, as this host draws at one to one. */
public final class JBUI {
    private JBUI() {
    }

    public static int scale(int i) {
        return i;
    }

    public static Dimension size(int width, int height) {
        return new Dimension(width, height);
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new JBInsets(top, left, bottom, right);
    }

    public static Insets emptyInsets() {
        return new JBInsets(0, 0, 0, 0);
    }

    public static Insets insetsTop(int top) {
        return insets(top, 0, 0, 0);
    }

    public static Insets insetsLeft(int left) {
        return insets(0, left, 0, 0);
    }

    public static Insets insetsRight(int right) {
        return insets(0, 0, 0, right);
    }

    public static final class Borders {
        private Borders() {
        }

        public static JBEmptyBorder empty() {
            return new JBEmptyBorder(0);
        }

        public static JBEmptyBorder empty(int offsets) {
            return new JBEmptyBorder(offsets);
        }

        public static JBEmptyBorder empty(int topAndBottom, int leftAndRight) {
            return new JBEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }

        public static JBEmptyBorder empty(int top, int left, int bottom, int right) {
            return new JBEmptyBorder(top, left, bottom, right);
        }

        public static JBEmptyBorder emptyTop(int offset) {
            return empty(offset, 0, 0, 0);
        }

        public static JBEmptyBorder emptyLeft(int offset) {
            return empty(0, offset, 0, 0);
        }

        public static JBEmptyBorder emptyBottom(int offset) {
            return empty(0, 0, offset, 0);
        }

        public static JBEmptyBorder emptyRight(int offset) {
            return empty(0, 0, 0, offset);
        }

        public static Border customLine(Color color) {
            return customLine(color, 1);
        }

        public static Border customLine(Color color, int thickness) {
            return customLine(color, thickness, thickness, thickness, thickness);
        }

        public static Border customLine(Color color, int top, int left, int bottom, int right) {
            return new CustomLineBorder(color, top, left, bottom, right);
        }
    }

    public static final class Fonts {
        private Fonts() {
        }

        public static JBFont label() {
            Font f = UIManager.getFont("Label.font");
            return new JBFont(f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 13));
        }

        public static Font label(float size) {
            return label().deriveFont(size);
        }

        public static Font smallFont() {
            return label().deriveFont(label().getSize2D() - 2);
        }
    }

    /**
     * The colours and the selection height below are fixed values in this stub, one colour for
     * light and one for dark themes; the platform reads them from the current theme, so a theme's
     * own values have no effect here.
     */
    public static final class CurrentTheme {
        private CurrentTheme() {
        }

        public static final class Focus {
            private Focus() {
            }

            public static Color focusColor() {
                return new JBColor(new Color(0x97C3F3), new Color(0x3D6185));
            }
        }

        public static final class TabbedPane {
            private TabbedPane() {
            }

            public static final Color ENABLED_SELECTED_COLOR = new JBColor(new Color(0x4083C9), new Color(0x4A88C7));
            public static final Color DISABLED_SELECTED_COLOR = new JBColor(new Color(0xABABAB), new Color(0x595959));
            public static final JBValue SELECTION_HEIGHT = new JBValue.Float(3);
        }
    }
}
