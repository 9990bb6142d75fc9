// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.UIUtil;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
    public JBLabel() {
    }

    public JBLabel(String text) {
        super(text);
    }

    public JBLabel(Icon image) {
        super(image);
    }

    public JBLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public JBLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public JBLabel(UIUtil.ComponentStyle componentStyle) {
        this("", componentStyle);
    }

    public JBLabel(String text, UIUtil.ComponentStyle componentStyle) {
        this(text, componentStyle, UIUtil.FontColor.NORMAL);
    }

    public JBLabel(String text, UIUtil.ComponentStyle componentStyle, UIUtil.FontColor fontColor) {
        super(text);
        setFont(UIUtil.getLabelFont(componentStyle));
        setForeground(UIUtil.getLabelFontColor(fontColor));
    }
}
