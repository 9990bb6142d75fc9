// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import java.awt.Desktop;
import java.net.URI;

/** A read-only HTML pane whose body the subclass gives; links open in the browser. */
public abstract class HtmlPanel extends JEditorPane {
    protected HtmlPanel() {
        setContentType("text/html");
        setEditable(false);
        setOpaque(false);
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null && Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().browse(new URI(e.getURL().toString()));
                } catch (Exception ignored) {
                }
            }
        });
    }

    protected abstract String getBody();

    /** Shows the body again. */
    public void update() {
        setBody(getBody());
    }

    public void setBody(String text) {
        setText(text == null || text.isEmpty() ? "" : "<html><body>" + text + "</body></html>");
    }
}
