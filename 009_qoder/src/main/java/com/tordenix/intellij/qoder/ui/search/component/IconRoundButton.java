/*
 * A JButton subclass that only forwards each of JButton's five constructors and adds no behaviour
 * or painting of its own.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class IconRoundButton extends JButton {
    public IconRoundButton() {
        super();
    }

    public IconRoundButton(Icon icon) {
        super(icon);
    }

    public IconRoundButton(String text) {
        super(text);
    }

    public IconRoundButton(Action a) {
        super(a);
    }

    public IconRoundButton(String text, Icon icon) {
        super(text, icon);
    }

}
