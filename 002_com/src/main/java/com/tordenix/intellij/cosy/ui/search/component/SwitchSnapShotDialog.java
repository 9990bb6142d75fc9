/*
 * Shows a modal confirmation dialog with read-only text, a caller-supplied title and
 * caller-supplied OK and Cancel labels, placed at a given screen point. The text pane is limited
 * to 300 pixels wide and kept at least 64 pixels tall.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.jetbrains.annotations.Nullable;

public class SwitchSnapShotDialog extends DialogWrapper {

    /**
     * Clamps only the preferred size; for example, a text wanting 450×20 reports 300×64.
     */
    private final JTextPane textPane = new JTextPane() {
        @Override
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            if (d.width > 300) {
                d.width = 300;
            }
            if (d.height < 64) {
                d.height = 64;
            }
            return d;
        }
    };


    public SwitchSnapShotDialog(@Nullable Project project, Point location, String title, String ok, String cancel, String content) {
        super(project, true);
        textPane.setFont(JBUI.Fonts.label());
        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setText(content);
        textPane.setForeground(ColorUtil.getLabelForegroundColor());
        // DialogWrapper.init calls createCenterPanel, so the text pane is filled and styled before
        // this call.
        init();
        setTitle(title);
        setOKButtonText(ok);
        setCancelButtonText(cancel);
        setLocation(location);
        setResizable(false);
        // Supplies the same point as the initial location, so the dialog opens there when shown.
        setInitialLocationCallback(() -> location);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(textPane, BorderLayout.CENTER);
        return panel;
    }

}
