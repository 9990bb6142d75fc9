package com.tordenix.intellij.cosy.ui.search.form;

import com.intellij.ide.BrowserUtil;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.ui.JBUI;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in place of a document page that failed to load: says so, and offers to open the page in
 * the system browser.
 */
public class BlogErrorForm {
    private final JPanel panel = new JPanel(new BorderLayout());

    public BlogErrorForm(String failedUrl) {
        panel.setBorder(JBUI.Borders.empty(12));
        panel.add(new JLabel(CosyBundle.message("doc.load.failed")), BorderLayout.NORTH);
        panel.add(new ActionLink(CosyBundle.message("doc.open.in.browser"), e -> BrowserUtil.browse(failedUrl)), BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return panel;
    }
}
