// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import java.awt.Font;

/** A label font that keeps its type through size and style changes. */
public class JBFont extends Font {
    JBFont(Font font) {
        super(font);
    }

    @Override
    public JBFont deriveFont(float size) {
        return new JBFont(super.deriveFont(size));
    }

    public JBFont asBold() {
        return new JBFont(super.deriveFont(Font.BOLD));
    }
}
