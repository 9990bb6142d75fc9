/*
 * Shows a confirm button under the environment checks when no item is still running and at least
 * one item is UNDETERMINED. Clicking it sends the rows' selections as a step confirmation through
 * the language service on a background task. If that call cannot be made or does not succeed, a
 * stream-stop event is published for the same request and session. Each update also moves the
 * parent answer panel between its waiting and generating states, and the footer removes itself
 * once every check has a final result other than UNDETERMINED.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.tordenix.intellij.qoder.chat.model.StepProcessConfirmParam;
import com.tordenix.intellij.qoder.chat.model.result.StepProcessConfirmResult;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.CheckEnvResultItemStatusEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvConfirmResultParam;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvResultItem;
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
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class CheckEnvFooterPanel extends JPanel {

    private CheckEnvStageComponent parentComponent;
    /**
     * Created lazily the first time the confirm state is reached; it stays null until then, which
     * updateUiLanguage relies on.
     */
    DisplayLabel label;

    private static final int MARGIN = 8;

    /**
     * Click guard, volatile because it is shared across threads. It is set on the first click and
     * not cleared anywhere in this class, so later clicks return early.
     */
    private volatile boolean clicking = false;

    public CheckEnvFooterPanel(CheckEnvStageComponent parentComponent) {
        this.parentComponent = parentComponent;
        setBackground(ColorUtil.getChatCardChildBackgroundColor());
        setLayout(new BorderLayout());
    }

    /**
     * A null check result means the check is still running. For example, results [PASSED,
     * UNDETERMINED] show the button, [PASSED, null] take the last branch, and [PASSED, NOT_FOUND]
     * remove the footer.
     */
    public void update() {
        List<CheckEnvResultItem> undeterminedList = parentComponent.getCheckItemList().stream()
                .filter(checkEnvResultItem -> CheckEnvResultItemStatusEnum.UNDETERMINED.equals(checkEnvResultItem.getCheckResult()))
                .collect(Collectors.toList());

        List<CheckEnvResultItem> unfinishedList = parentComponent.getCheckItemList().stream()
                .filter(checkEnvResultItem -> checkEnvResultItem.getCheckResult() == null)
                .collect(Collectors.toList());

        if (!undeterminedList.isEmpty() && unfinishedList.isEmpty()) {
            // This gives 8 pixels of padding at the top and bottom and 12 at the left and right.
            setBorder(BorderFactory.createEmptyBorder(MARGIN, MARGIN + 4, MARGIN, MARGIN + 4));

            // Because of this guard, repeated updates while in the confirm state add no second
            // button or listener, and switchStateToWaiting is called only when the button first
            // appears.
            if (label == null) {
                label = new DisplayLabel(
                        CosyBundle.message("test.agent.button.confirm"),
                        CosyColor.BLUE_BUTTON_COLOR,
                        Color.WHITE
                );
                label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                add(label, BorderLayout.WEST);

                label.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (clicking) {
                            return;
                        }
                        clicking = true;
                        label.setIcon(QoderIcons.StatusBarLoadingIcon);

                        // The request and session ids are read at click time from the answer
                        // panel, and the same ids are reused for the stop event on failure.
                        Project project = parentComponent.project;
                        String requestId = parentComponent.getChatStagePanel().getParentAnswerPanel().getRequestId();
                        String sessionId = parentComponent.getChatStagePanel().getParentAnswerPanel().getSessionId();

                        CheckEnvConfirmResultParam resultParam = new CheckEnvConfirmResultParam();
                        StepProcessConfirmParam param = new StepProcessConfirmParam();
                        param.setSessionId(sessionId);
                        param.setRequestId(requestId);
                        param.setStep(ChatStepEnum.TEST_AGENT_CHECK_ENV.getKey());
                        param.setConfirmResult(resultParam);
                        // The selections are gathered on the event thread before the task starts,
                        // so the background code only works with this already-built list.
                        resultParam.setOverallCheckList(parentComponent.getCheckEnvBodyPanel().getSelectionResult());

                        // Runs the confirm call off the event thread so the UI does not block
                        // while the language service answers.
                        new Task.Backgroundable(project, I18NConstant.CONFIRM_TIP) {
                            public void run(@NotNull ProgressIndicator indicator) {
                                // Only a non-null, successful result returns early. A failed Cosy
                                // check, a null result or an unsuccessful result all fall through
                                // to the stop notification.
                                if (Cosy.INSTANCE.checkCosy(project, false)) {
                                    StepProcessConfirmResult result = Cosy.INSTANCE.getLanguageService(project).stepProcessConfirm(param, 10000L);
                                    if (result != null && result.isSuccessful()) {
                                        return;
                                    }
                                }
                                try {
                                    // invokeAndWait publishes the stop event on the event thread
                                    // and blocks this task until the listeners return. Any
                                    // exception raised from that is caught and ignored.
                                    SwingUtilities.invokeAndWait(() -> project.getMessageBus().syncPublisher(AiDeveloperGenerateStreamStopNotifier.AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION).stop(requestId, sessionId, Integer.valueOf("605"), "confirm exception", null));
                                } catch (Exception e) {

                                }
                            }
                        }.queue();
                    }
                });

                parentComponent.getChatStagePanel().getParentAnswerPanel().switchStateToWaiting();
            }
        } else if (undeterminedList.isEmpty() && unfinishedList.isEmpty()) {
            // Every item has a final result and none is UNDETERMINED, so the footer detaches
            // itself from the stage component and generation resumes.
            parentComponent.remove(this);
            parentComponent.getChatStagePanel().getParentAnswerPanel().switchStateToGenerating();
        } else {
            // Some checks are still running: padding and children are cleared so nothing shows
            // below the rows.
            setBorder(BorderFactory.createEmptyBorder());
            removeAll();
            parentComponent.getChatStagePanel().getParentAnswerPanel().switchStateToGenerating();
        }
    }

    /**
     * Refreshes the button text from the bundle after a language change; it does nothing before
     * the button exists.
     */
    public void updateUiLanguage() {
        if (label != null) {
            label.setText(CosyBundle.message("test.agent.button.confirm"));
        }
    }
}
