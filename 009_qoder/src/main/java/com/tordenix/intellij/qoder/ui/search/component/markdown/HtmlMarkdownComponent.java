package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.intellij.util.ui.HtmlPanel;
import com.intellij.util.ui.JBUI;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public class HtmlMarkdownComponent implements MarkdownComponent {

    private static final String SOFT_PLACEHOLDER = "&[0-9a-z]{2,8};|&#[0-9]{1,7};";
    private HtmlPanel htmlPanel;

    public HtmlMarkdownComponent(String text) {
        // Newlines become line breaks and spaces become &nbsp; so indentation survives HTML
        // rendering.
        text = text.replace("\n", "<br/>");
        text = text.replace(" ", "&nbsp;");
        String content = "<div style=\"word-wrap: break-word;\">" + text + "</div>";

        htmlPanel = new HtmlPanel() {
            @NotNull
            @Override
            protected String getBody() {
                return content;
            }
        };
        htmlPanel.setBody(content);
        // Strips every named or numeric entity from the serialized HTML, e.g. "&nbsp;" and
        // "&#160;". updateText does no such stripping.
        String htmlContent = htmlPanel.getText().replaceAll(SOFT_PLACEHOLDER, "");
        htmlPanel.setText(htmlContent);
        htmlPanel.setBorder(JBUI.Borders.empty(8, 0));
    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        text = text.replace("\n", "<br/>");
        text = text.replace(" ", "&nbsp;");

        String content = "<div style=\"word-wrap: break-word;\">" + text + "</div>";
        htmlPanel.setText(content);
    }

    @Override
    public Component getComponent() {
        return htmlPanel;
    }
}
