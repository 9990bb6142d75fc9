/*
 * Dialog that shows non-editable text with caller-given title and OK and Cancel labels, opened at
 * a fixed screen point.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.util.ColorUtil;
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
     * Preferred width is at most 300 and height at least 64; content wanting 450 by 20 reports 300
     * by 64.
     */
    private final JTextPane textPane = new JTextPane() {

        @Override
        public Dimension getPreferredSize() {
            Dimension dimension = super.getPreferredSize();
            if (dimension.width > 300) {
                dimension.width = 300;
            }
            if (dimension.height < 64) {
                dimension.height = 64;
            }
            return dimension;
        }
    };

    public SwitchSnapShotDialog(@Nullable Project project, Point location, String title, String ok, String cancel, String content) {
        super(project, true);
        textPane.setFont(JBUI.Fonts.label());
        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setText(content);
        textPane.setForeground(ColorUtil.getLabelForegroundColor());
        // init builds the dialog content through createCenterPanel, which adds the text pane
        // already set up above.
        init();
        setTitle(title);
        setOKButtonText(ok);
        setCancelButtonText(cancel);
        setLocation(location);
        setResizable(false);
        // The location is set directly and also returned from the initial location callback, so
        // the dialog first appears at that point.
        setInitialLocationCallback(() -> location);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(textPane, BorderLayout.CENTER);
        return dialogPanel;
    }
}
