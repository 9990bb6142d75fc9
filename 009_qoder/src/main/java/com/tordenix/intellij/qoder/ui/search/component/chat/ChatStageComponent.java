/*
 * Shows one chat step as a row holding a status icon and the step's description, and keeps the
 * icon in line with the step's status. When a step is set to DOING it shows a loading icon and
 * schedules a check on one shared background thread. If the icon is still loading 20 seconds
 * later, it is switched to the error icon. stop marks any unfinished step as ERROR, and
 * shouldRemoveAfterEndStep tells the caller which kinds of step are dropped once the steps end.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.BaseChatStageComponent;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBUI;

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

    private static final int COSY_GENERATE_TIMEOUT = 20;
    /**
     * Shared by all instances, so one thread runs every pending timeout check in turn.
     */
    private static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();

    public ChatStageComponent(ChatStep stepItem) {
        this.stepItem = stepItem;
        // The step is kept both here and in the inherited chatStep field.
        this.chatStep = stepItem;
        setup();
    }

    private void setup() {
        setBorder(JBUI.Borders.empty(0, 12));

        textLabel = new JLabel(stepItem.getDescription());
        textLabel.setFont(textLabel.getFont().deriveFont(13f));

        statusLabel = new JLabel();

        // Runs before the labels are added so the first icon already matches the initial status.
        updateItem(stepItem);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        add(statusLabel);
        add(Box.createHorizontalStrut(MARGIN));
        add(textLabel);
        setBackground(ColorUtil.getChatCardChildBackgroundColor());
    }

    @Override
    public void updateItem(ChatStep stepItem) {
        this.stepItem = stepItem;
        // Statuses other than DOING, DONE and ERROR leave the icon unchanged.
        if (ChatStepStatusEnum.DOING.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(QoderIcons.StatusBarLoadingIcon);
            // Each DOING update schedules a new check; earlier checks still run, but each acts
            // only if the icon is still loading.
            scheduleStepTimeout(statusLabel);
        } else if (ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(QoderIcons.SuccessGreenIcon);
        } else if (ChatStepStatusEnum.ERROR.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(QoderIcons.ErrorRedIcon);
        }
    }

    private void scheduleStepTimeout(JLabel statusLabel) {
        SCHEDULED_EXECUTOR.schedule(
                () -> {
                    // Comparing against the loading icon leaves alone a step that reached DONE or
                    // ERROR in time.
                    if (statusLabel != null && QoderIcons.StatusBarLoadingIcon.equals(statusLabel.getIcon())) {
                        statusLabel.setIcon(QoderIcons.ErrorRedIcon);
                    }
                },
                COSY_GENERATE_TIMEOUT,
                TimeUnit.SECONDS
        );
    }

    @Override
    public void stop() {
        // Any status except DONE, including DOING, becomes ERROR, so an interrupted step shows the
        // error icon at once.
        if (!ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            stepItem.setStatus(ChatStepStatusEnum.ERROR.getKey());
            updateItem(stepItem);
        }
    }

    @Override
    public boolean shouldRemoveAfterEndStep() {
        // True only for codebase determination, relevant-info retrieval, query refinement and
        // workspace-tree collection.
        return ChatStepEnum.DETERMINING_CODEBASE.getKey().equals(stepItem.getStep()) ||
            ChatStepEnum.RETRIEVE_RELEVANT_INFO.getKey().equals(stepItem.getStep()) ||
            ChatStepEnum.REFINE_QUERY.getKey().equals(stepItem.getStep()) ||
            ChatStepEnum.COLLECTING_WORKSPACE_TREE.getKey().equals(stepItem.getStep());
    }
}
