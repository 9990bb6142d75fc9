// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import java.awt.Color;

/** Shades of grey by level. */
public final class Gray extends Color {
    public static final Gray x78 = new Gray(0x78);

    private Gray(int level) {
        super(level, level, level);
    }
}
