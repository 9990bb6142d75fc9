/*
 * Renders the footer of the applying stage: a single action label, shown only while the parent
 * waits for manual confirmation. update() creates the label the first time the waiting state is
 * seen. On every call it sets the label text from whether any test case is selected, and it
 * switches the answer panel between waiting and generating. A click disables the checkboxes and
 * sends an ACCEPT confirmation with the selected test case ids to the language service from a
 * background task. If the service check or the confirmation fails, it publishes a stream-stop
 * message on the project's message bus from the event dispatch thread. The clicking flag ignores
 * further clicks until update() sees the parent leave the waiting state.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.tordenix.intellij.qoder.chat.model.StepProcessConfirmParam;
import com.tordenix.intellij.qoder.chat.model.result.StepProcessConfirmResult;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingConfirmActionEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingConfirmResult;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.component.DisplayLabel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.AiDeveloperGenerateStreamStopNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class ApplyingFooterPanel extends JPanel {
    private ApplyingStageComponent parentComponent;
    DisplayLabel label;
    private static final int MARGIN = 8;
    /**
     * Set on the event dispatch thread by the click handler and cleared only in update() when the
     * waiting state ends.
     */
    private volatile boolean clicking = false;

    ApplyingFooterPanel(ApplyingStageComponent parentComponent) {
        this.parentComponent = parentComponent;
        setLayout(new BorderLayout());
        setBackground(ColorUtil.getChatCardChildBackgroundColor());
        // update() reads the selection through the parent's fileListPanel, so the parent must
        // create that panel before this footer.
        update();
    }

    public void update() {
        Set<String> currentSelectedTestCaseSet = this.parentComponent.getCurrentSelectedTestCase();
        if (parentComponent.waitingMannualConfirm) {
            setBorder(BorderFactory.createEmptyBorder(MARGIN, 12, MARGIN, 12));
            // Runs once per waiting period. The listener is attached and switchStateToWaiting is
            // called only when a new label is built, and label is nulled on exit so that the next
            // waiting period builds a fresh one.
            if (label == null) {
                label = new DisplayLabel("", CosyColor.BLUE_BUTTON_COLOR, Color.WHITE);
                label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                label.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        // Ignores any click after the first one until update() resets the flag.
                        if (clicking)
                            return;
                        clicking = true;
                        label.setIcon(QoderIcons.StatusBarLoadingIcon);
                        // Disables the checkboxes so the selection cannot change while the
                        // confirmation is in flight.
                        parentComponent.fileListPanel.updateCheckBoxEnabledRecursively(false);
                        // Reads the selection again at click time, rather than reusing the set
                        // captured when update() ran.
                        Set<String> currentSelectedTestCaseSet = parentComponent.getCurrentSelectedTestCase();
                        Project project = parentComponent.project;
                        String requestId = parentComponent.getChatStagePanel().getParentAnswerPanel().getRequestId();
                        String sessionId = parentComponent.getChatStagePanel().getParentAnswerPanel().getSessionId();
                        ApplyingConfirmResult resultParam = new ApplyingConfirmResult();
                        StepProcessConfirmParam param = new StepProcessConfirmParam();
                        param.setSessionId(sessionId);
                        param.setRequestId(requestId);
                        param.setStep(ChatStepEnum.TEST_AGENT_APPLY_TEST_CASES.getKey());
                        param.setConfirmResult(resultParam);
                        resultParam.setAction(ApplyingConfirmActionEnum.ACCEPT.name());
                        resultParam.setTestCaseUuids(currentSelectedTestCaseSet);
                        // The service call runs off the event dispatch thread, under a progress
                        // task titled with I18NConstant.CONFIRM_TIP.
                        new Task.Backgroundable(project, I18NConstant.CONFIRM_TIP) {
                            @Override
                            public void run(@NotNull ProgressIndicator indicator) {
                                // A false result from checkCosy skips the confirmation and falls
                                // through to the stop message. The confirmation call is given a
                                // timeout argument of 10000.
                                if (Cosy.INSTANCE.checkCosy(project, false)) {
                                    StepProcessConfirmResult result = Cosy.INSTANCE.getLanguageService(project)
                                            .stepProcessConfirm(param, 10000L);
                                    // On success nothing more happens here. The label keeps its
                                    // loading icon and clicking stays true until a later update()
                                    // call.
                                    if (result != null && result.isSuccessful()) {
                                        return;
                                    }
                                }
                                // confirmation failed or service unavailable: stop the stream
                                try {
                                    // invokeAndWait runs the publish on the event dispatch thread
                                    // and blocks this background thread until it has finished.
                                    SwingUtilities.invokeAndWait(
                                            () -> project.getMessageBus()
                                                    .syncPublisher(
                                                            AiDeveloperGenerateStreamStopNotifier.AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION)
                                                    .stop(requestId, sessionId,
                                                            Integer.valueOf("605"),
                                                            "confirm exception",
                                                            null));
                                } catch (Exception e) {
                                }
                            }
                        }.queue();
                    }
                });
                add(label, BorderLayout.WEST);
                parentComponent.getChatStagePanel().getParentAnswerPanel().switchStateToWaiting();
            }
            label.setVisible(true);
            // Recomputed on every waiting update, even when the label already exists. An empty
            // selection shows the "finish" text; any selection shows "confirm".
            if (currentSelectedTestCaseSet.isEmpty()) {
                label.setText(CosyBundle.message("test.agent.apply.finish"));
            } else {
                label.setText(CosyBundle.message("test.agent.apply.confirm"));
            }
        } else {
            // Leaving the waiting state hides and drops the label and clears clicking, so the next
            // waiting period starts clickable.
            setBorder(BorderFactory.createEmptyBorder());
            if (label != null) {
                label.setVisible(false);
                label = null;
                clicking = false;
            }
            // Called on every non-waiting update, not only on the change out of the waiting state.
            parentComponent.getChatStagePanel().getParentAnswerPanel().switchStateToGenerating();
        }
    }

    /**
     * Does nothing when no label exists; otherwise it applies the same text rule as update().
     */
    public void updateUiLanguage() {
        if (label != null) {
            Set<String> currentSelectedTestCaseSet = this.parentComponent.getCurrentSelectedTestCase();
            if (currentSelectedTestCaseSet.isEmpty()) {
                label.setText(CosyBundle.message("test.agent.apply.finish"));
            } else {
                label.setText(CosyBundle.message("test.agent.apply.confirm"));
            }
        }
    }
}
