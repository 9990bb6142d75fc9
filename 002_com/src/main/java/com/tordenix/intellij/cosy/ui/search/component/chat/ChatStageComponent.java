/*
 * Shows one chat step as a single row: a status icon, then the step's description. The icon
 * follows the step status (loading, success, error), and a shared single-thread scheduler turns a
 * still-loading icon into the error icon after 20 seconds. stop() turns any unfinished step into
 * an error, and four retrieval and preparation step kinds report that they should be removed once
 * the step ends.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.cosy.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.cosy.ui.BaseChatStageComponent;
import com.tordenix.intellij.cosy.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class ChatStageComponent extends BaseChatStageComponent {

    private static final int MARGIN = 8;

    ChatStep stepItem;

    JLabel textLabel;

    JLabel statusLabel;

    /**
     * 每个step最长20s完成，超时后状态更新为生成失败
     */
    private static final int COSY_GENERATE_TIMEOUT = 20;
    /**
     * One scheduler thread is shared by every instance, so timeout tasks run on that thread rather
     * than on the Swing event thread.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public ChatStageComponent(ChatStep stepItem) {
        this.stepItem = stepItem;
        // The step is also stored in the inherited field, so the base class works with the same
        // object.
        this.chatStep = stepItem;
        setup();
    }

    private void setup() {
        setBorder(JBUI.Borders.empty(0, 12));
        textLabel = new JLabel(stepItem.getDescription());
        textLabel.setFont(textLabel.getFont().deriveFont(13.0f));
        statusLabel = new JLabel();
        // Must run after statusLabel is created, since it sets that label's icon.
        updateItem(stepItem);
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.add(statusLabel);
        this.add(Box.createHorizontalStrut(MARGIN));
        this.add(textLabel);
        setBackground(ColorUtil.getChatCardChildBackgroundColor());
    }

    @Override
    public void updateItem(ChatStep stepItem) {
        this.stepItem = stepItem;
        // Each DOING update schedules another timeout; a status matching none of the three
        // branches leaves the current icon unchanged.
        if (ChatStepStatusEnum.DOING.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(LingmaIcons.StatusBarLoadingIcon);
            scheduleStepTimeout(statusLabel);
        } else if (ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(LingmaIcons.SuccessGreenIcon);
        } else if (ChatStepStatusEnum.ERROR.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(LingmaIcons.ErrorRedIcon);
        }
    }

    private void scheduleStepTimeout(JLabel statusLabel) {
        SCHEDULED_EXECUTOR.schedule(() -> {
            // The timeout acts only while the loading icon is still shown, so a step that reached
            // success or error in the meantime keeps its icon; the description text is never
            // changed.
            if (statusLabel != null && LingmaIcons.StatusBarLoadingIcon.equals(statusLabel.getIcon())) {
                statusLabel.setIcon(LingmaIcons.ErrorRedIcon);
            }
        }, COSY_GENERATE_TIMEOUT, TimeUnit.SECONDS);

    }

    @Override
    public void stop() {
        // 非正常状态全部内部消化为流程异常
        if (!ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            stepItem.setStatus(ChatStepStatusEnum.ERROR.getKey());
            updateItem(stepItem);
        }
    }

    @Override
    public boolean shouldRemoveAfterEndStep() {
        // True for codebase determination, relevant-info retrieval, query refinement and
        // workspace-tree collection; every other step kind stays after the step ends.
        return ChatStepEnum.DETERMINING_CODEBASE.getKey().equals(stepItem.getStep())
                || ChatStepEnum.RETRIEVE_RELEVANT_INFO.getKey().equals(stepItem.getStep())
                || ChatStepEnum.REFINE_QUERY.getKey().equals(stepItem.getStep())
                || ChatStepEnum.COLLECTING_WORKSPACE_TREE.getKey().equals(stepItem.getStep());
    }

}
