/*
 * Shows one chat step as a row: a status icon, an 8-pixel gap, then the step's description in
 * 13-point type. The constructor builds the labels through setup, and setItem maps the step status
 * to an icon. A step still loading after 20 seconds is switched to the error icon by a timer
 * shared across all rows.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;

import icons.LingmaIcons;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChatStageItem extends JPanel {
    private static final int MARGIN = 8;
    ChatStep stepItem;
    JLabel textLabel;
    JLabel statusLabel;
    private static final int COSY_GENERATE_TIMEOUT = 20; // 最大等待20s
    // 创建线程池
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public ChatStageItem(ChatStep stepItem) {
        this.stepItem = stepItem;
        setup();
    }

    public void setup() {
        // 显示 label
        textLabel = new JLabel(stepItem.getDescription());
        textLabel.setFont(textLabel.getFont().deriveFont(13f));
        // 状态 label
        statusLabel = new JLabel();

        // statusLabel must already exist here, since setItem sets its icon.
        setItem(stepItem);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(statusLabel);
        add(Box.createHorizontalStrut(MARGIN));
        add(textLabel);

        setBackground(ColorUtil.getChatCardChildBackgroundColor());
    }

    /**
     * Only the icon follows the new status; the description text stays as built in setup. A status
     * other than DOING, DONE or ERROR leaves the current icon unchanged.
     */
    public void setItem(ChatStep stepItem) {
        this.stepItem = stepItem;
        if (ChatStepStatusEnum.DOING.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
            // Each DOING update schedules its own check, and no earlier check is cancelled.
            scheduleStepTimeout(statusLabel);
        } else if (ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(LingmaIcons.SuccessGreenIcon);
        } else if (ChatStepStatusEnum.ERROR.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(LingmaIcons.ErrorRedIcon);
        }
    }

    private void scheduleStepTimeout(JLabel statusLabel) {
        SCHEDULED_EXECUTOR.schedule(() -> {
            // Comparing against the loading icon means a step that reached DONE or ERROR within
            // the 20 seconds keeps its icon.
            if (statusLabel != null && LingmaIcons.StatusBarLoadingIcon.equals(statusLabel.getIcon())) {
                statusLabel.setIcon(LingmaIcons.ErrorRedIcon);
            }
        }, COSY_GENERATE_TIMEOUT, TimeUnit.SECONDS);
    }

}
