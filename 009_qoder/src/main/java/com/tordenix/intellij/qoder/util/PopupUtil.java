/*
 * Builds a focus-requesting popup that renders an HTML description in a fixed-width
 * HtmlStylePanel, with optional style rules and a mouse listener. The short overload passes
 * neither. The body reaches the panel both through the getBody override and through setBody before
 * updateUI.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.ui.search.component.HtmlStylePanel;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;

import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;

import org.jetbrains.annotations.NotNull;

public class PopupUtil {

    public static JBPopup createDescriptionPopup(String description, int panelWidth) {
        return createDescriptionPopup(description, panelWidth, null, null);
    }

    public static JBPopup createDescriptionPopup(String description,
                                                 int panelWidth,
                                                 List<String> styleRules,
                                                 MouseListener mouseListener) {
        // A null or blank description yields no popup, so callers must check for null before
        // showing it.
        if (org.apache.commons.lang3.StringUtils.isBlank(description)) {
            return null;
        }

        HtmlStylePanel htmlPanel = new HtmlStylePanel(styleRules) {
            @Override
            protected @NotNull String getBody() {
                return description;
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                // Only the width is overridden, so the panel keeps the height the superclass
                // computes but is always exactly panelWidth wide.
                dim.width = panelWidth;
                return dim;
            }
        };

        htmlPanel.setSize(panelWidth, Short.MAX_VALUE);
        htmlPanel.setBody(description);
        htmlPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        htmlPanel.updateUI();

        if (mouseListener != null) {
            htmlPanel.addMouseListener(mouseListener);
        }

        // No preferred focus component is given; setRequestFocus makes the popup take focus when
        // shown.
        ComponentPopupBuilder builder = JBPopupFactory.getInstance()
                .createComponentPopupBuilder(htmlPanel, null);
        builder.setRequestFocus(true);
        return builder.createPopup();
    }
}
