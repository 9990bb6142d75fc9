/*
 * Shows a small fixed-width dialog with bundle text about running terminal commands automatically,
 * using bundle labels for confirm and cancel and opening at a screen point the caller gives.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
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

public class TerminalAutoRunDialog extends DialogWrapper {

    public TerminalAutoRunDialog(@Nullable Project project, Point location) {
        super(project, true);

        this.init();
        // The point is set directly and also returned by the initial-location callback, so
        // DialogWrapper's own placement on show uses it too.
        this.setLocation(location);
        this.setInitialLocationCallback(() -> location);

        this.setTitle(CosyBundle.message("tool.terminal.auto.run.dialog.title"));
        this.setOKButtonText(CosyBundle.message("tool.terminal.auto.run.dialog.confirm"));
        this.setCancelButtonText(CosyBundle.message("tool.terminal.auto.run.dialog.cancel"));
        this.setResizable(false);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.setForeground(ColorUtil.getLabelForegroundColor());

        // Width is capped at 300 so the text wraps; any height above 64 is reported as 96, e.g.
        // 350x80 becomes 300x96, while 200x40 is unchanged.
        var textPane = new JTextPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dimension = super.getPreferredSize();
                if (dimension.width > 300) {
                    dimension.width = 300;
                }
                if (dimension.height > 64) {
                    dimension.height = 96;
                }
                return dimension;
            }
        };
        textPane.setFont(JBUI.Fonts.label().deriveFont(13f));
        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setText(CosyBundle.message("tool.terminal.auto.run.dialog.content"));
        textPane.setForeground(ColorUtil.getLabelForegroundColor());
        dialogPanel.add(textPane, BorderLayout.CENTER);
        return dialogPanel;
    }
}
