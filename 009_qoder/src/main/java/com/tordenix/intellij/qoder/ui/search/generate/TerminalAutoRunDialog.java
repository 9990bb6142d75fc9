/*
 * Builds a fixed-size confirmation dialog about running terminal commands automatically. It is
 * placed at a caller-given screen point, shows a read-only localized message, and labels its OK
 * and Cancel buttons from the bundle; callers read the choice through the usual DialogWrapper
 * result.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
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

/**
 * 终端自动运行确认弹窗
 */
public class TerminalAutoRunDialog extends DialogWrapper {

    public TerminalAutoRunDialog(@Nullable Project project, Point location) {
        // init() builds the content through createCenterPanel, so it must run before the dialog is
        // positioned or shown.
        super(project, true);
        init();
        setLocation(location);
        // The callback keeps the given point as the initial position when the window is first laid
        // out, not just for the setLocation call above.
        setInitialLocationCallback(() -> location);
        setTitle(CosyBundle.message("tool.terminal.auto.run.dialog.title"));
        setOKButtonText(CosyBundle.message("tool.terminal.auto.run.dialog.confirm"));
        setCancelButtonText(CosyBundle.message("tool.terminal.auto.run.dialog.cancel"));
        setResizable(false);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.setForeground(ColorUtil.getLabelForegroundColor());

        JTextPane textPane = new JTextPane() {
            @Override
            public Dimension getPreferredSize() {
                // 限制宽度上限，高度超过 64 时固定为 96
                Dimension dimension = super.getPreferredSize();
                // A preferred size of 420×80 becomes 300×96, while 200×40 is unchanged; any height
                // over 64 jumps to a fixed 96 rather than being clamped to 64.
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
        // Transparent and read-only, so the text reads like a label over the panel background.
        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setText(CosyBundle.message("tool.terminal.auto.run.dialog.content"));
        textPane.setForeground(ColorUtil.getLabelForegroundColor());
        dialogPanel.add(textPane, BorderLayout.CENTER);
        return dialogPanel;
    }
}
