// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

/** A label with a link that opens its target in the browser when clicked. */
public class HyperlinkLabel extends JLabel {
    private String target;

    public HyperlinkLabel() {
        this("");
    }

    public HyperlinkLabel(String text) {
        super(text);
        setForeground(new Color(0x287BDE));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (target == null || !Desktop.isDesktopSupported()) return;
                try {
                    Desktop.getDesktop().browse(new URI(target));
                } catch (Exception ignored) {
                }
            }
        });
    }

    public void setHtmlText(String text) {
        setText("<html>" + text + "</html>");
    }

    public void setHyperlinkTarget(String url) {
        target = url;
    }
}
