package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.ui.search.component.markdown.WrappedHtmlEditorKit;

import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLDocument;

import org.jetbrains.annotations.NotNull;

/**
 * A read-only HTML pane that shows a body under the given CSS rules; the body is drawn again when
 * the look and feel changes.
 */
public abstract class HtmlStylePanel extends JEditorPane {
    private final List<String> styleRules;

    public HtmlStylePanel(List<String> styleRules) {
        this.styleRules = styleRules == null ? List.of() : styleRules;
        setEditable(false);
        setOpaque(false);
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
        setEditorKit(new WrappedHtmlEditorKit());
    }

    /**
     * The HTML body shown.
     */
    protected abstract @NotNull String getBody();

    public void setBody(String body) {
        setText("<html><body>" + body + "</body></html>");
        if (getDocument() instanceof HTMLDocument) {
            styleRules.forEach(((HTMLDocument) getDocument()).getStyleSheet()::addRule);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (styleRules != null) {
            setBody(getBody());
        }
    }
}
