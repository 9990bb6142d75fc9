/*
 * Confirmation dialog for starting a new task. On OK it closes, brings the given chat panel to the
 * front of the tool window, resets that panel's flow view and stops its running session chat. The
 * title and body come from overridable getters, so a subclass can reuse the dialog with other
 * wording. It opens at a fixed screen point and cannot be resized.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.cosy.ui.chat.BaseChatAgentPanel;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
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

public class NewTaskDialog extends DialogWrapper {

    protected final BaseChatAgentPanel chatPanel;
    private final QoderToolWindowPanel toolPanel;

    public NewTaskDialog(@Nullable Project project, Point location, BaseChatAgentPanel chatPanel,
                         QoderToolWindowPanel toolPanel) {
        super(project, true);
        // init builds the centre panel before chatPanel and toolPanel are assigned. So
        // createCenterPanel, and any subclass getters called here, must not depend on those fields
        // or on subclass fields.
        init();
        setTitle(getTitleText());
        setOKButtonText(CosyBundle.message("new.task.dialog.confirm"));
        setCancelButtonText(CosyBundle.message("new.task.dialog.cancel"));
        setLocation(location);
        setResizable(false);
        // The callback returns the same point, so the dialog's first placement uses the caller's
        // location.
        setInitialLocationCallback(() -> location);
        this.chatPanel = chatPanel;
        this.toolPanel = toolPanel;
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.setForeground(ColorUtil.getLabelForegroundColor());
        JTextPane textPane = new JTextPane() {
            @Override
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                // Caps the preferred width at 60 pixels, so 240 becomes 60; the height is left as
                // the super call computed it.
                int maxWidth = 60;
                if (d.width > maxWidth) {
                    d.width = maxWidth;
                }
                return d;
            }
        };
        textPane.setFont(JBUI.Fonts.label().deriveFont(13.0f));
        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setText(getContentText());
        textPane.setForeground(ColorUtil.getLabelForegroundColor());
        dialogPanel.add(textPane, BorderLayout.CENTER);
        return dialogPanel;
    }


    protected String getTitleText() {
        return CosyBundle.message("new.task.dialog.title");
    }

    protected String getContentText() {
        return CosyBundle.message("new.task.dialog.content");
    }

    @Override
    protected void doOKAction() {
        // The dialog is closed first, and then the panel is switched, its flow view reset and its
        // session chat stopped, in that order.
        super.doOKAction();
        toolPanel.switchChatPanel(chatPanel);
        chatPanel.initFlowPanel();
        chatPanel.stopSessionChat();
    }

}
