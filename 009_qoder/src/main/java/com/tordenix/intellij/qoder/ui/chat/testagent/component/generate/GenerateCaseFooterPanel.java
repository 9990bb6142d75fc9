/*
 * Provides the confirm step for test generation. While every method in the parent's methodMap is
 * NEED_CONFIRM, it shows a confirm button and a tips line. Once any method is in another state, it
 * removes itself and switches the answer panel to generating. A click checks the selection against
 * Features.AGENT_TESTCASE_MAX_METHOD_COUNT and non-emptiness, then sends the selected uuids
 * through stepProcessConfirm on a background task. A failed confirmation publishes a stream-stop
 * notification. update() drives the visible state and runs once in the constructor, so
 * parentComponent.methodPanel must already exist.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import com.tordenix.intellij.qoder.chat.model.StepProcessConfirmParam;
import com.tordenix.intellij.qoder.chat.model.result.StepProcessConfirmResult;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.GenerateCaseMethodStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseConfirmResultParam;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodDTO;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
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
import com.intellij.openapi.ui.MessageType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class GenerateCaseFooterPanel extends JPanel {

    /**
     * 父组件
     */
    private GenerateCaseStageComponent parentComponent;

    /**
     * The confirm button; it is created lazily on the first update in the confirm state so that
     * its listener is registered only once.
     */
    DisplayLabel label;

    /**
     * Shows the oversize warning, the estimated time or the keep-at-least-one hint, depending on
     * the selection size.
     */
    JLabel tipsLabel;

    /**
     * 边距设置
     */
    private static final int MARGIN = 8;

    /**
     * 单个方法生成和运行用例的平均耗时
     */
    private static final float MINUTE_PER_METHOD = 1.5f;

    /**
     * 避免多次点击
     */
    private volatile boolean clicking = false;

    /**
     * update() is called at the end, so the parent's methodPanel and methodMap must be ready
     * before this panel is constructed.
     */
    public GenerateCaseFooterPanel(GenerateCaseStageComponent component) {
        super();
        this.parentComponent = component;

        // 设置主面板的布局为BorderLayout
        this.setLayout(new BorderLayout());
        this.setBackground(ColorUtil.getChatCardChildBackgroundColor());

        update();
    }

    public void update() {
        // Captured as a final local so the click listener below can use it.
        final int maxTestCaseCount = Features.AGENT_TESTCASE_MAX_METHOD_COUNT;
        List<String> currentSelectedMethodUuids = this.parentComponent.methodPanel.getCurrentSelectedMethodUuids();
        boolean allNeedConfirm = true;
        for (GenerateCaseMethodDTO methodDTO : this.parentComponent.methodMap.values()) {
            // A null state does not equal NEED_CONFIRM, so it hides the footer. An empty methodMap
            // leaves allNeedConfirm true, so the footer is shown.
            if (!GenerateCaseMethodStateEnum.NEED_CONFIRM.equals(methodDTO.getState())) {
                allNeedConfirm = false;
                break;
            }
        }
        if (allNeedConfirm) {
            this.setBorder(BorderFactory.createEmptyBorder(MARGIN, 12, MARGIN, 12));

            if (this.label == null) {
                this.label = new DisplayLabel(CosyBundle.message("test.agent.button.confirm"),
                        CosyColor.BLUE_BUTTON_COLOR,
                        Color.WHITE);
                this.label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                this.add(this.label, BorderLayout.WEST);

                this.label.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        // 校验用例是否超过最大值
                        List<String> currentSelectedMethodUuids = parentComponent.methodPanel.getCurrentSelectedMethodUuids();
                        // Both the oversize check and the empty check run before the clicking flag
                        // is set, so a rejected click shows a toast on the button and the user can
                        // try again.
                        if (currentSelectedMethodUuids.size() > maxTestCaseCount) {
                            NotificationFactory.showToast(
                                    label,
                                    MessageType.WARNING,
                                    CosyBundle.message("test.agent.generateCase.confirm.oversize.notification")
                            );
                            return;
                        }
                        if (currentSelectedMethodUuids.isEmpty()) {
                            NotificationFactory.showToast(
                                    label,
                                    MessageType.WARNING,
                                    CosyBundle.message("test.agent.generateCase.method.keep.atleast.1")
                            );
                            return;
                        }

                        // Once a valid click has set this flag, any further clicks return here
                        // without sending a second confirmation.
                        if (GenerateCaseFooterPanel.this.clicking) {
                            return;
                        }
                        GenerateCaseFooterPanel.this.clicking = true;

                        label.setIcon(QoderIcons.StatusBarLoadingIcon);

                        Project project = parentComponent.project;
                        // These ids tie the confirmation and any stop notification to the chat
                        // request shown in the parent answer panel.
                        String requestId = parentComponent.getChatStagePanel().getParentAnswerPanel().getRequestId();
                        String sessionId = parentComponent.getChatStagePanel().getParentAnswerPanel().getSessionId();
                        // 参数构造
                        GenerateCaseConfirmResultParam resultParam = new GenerateCaseConfirmResultParam();
                        StepProcessConfirmParam param = new StepProcessConfirmParam();
                        param.setSessionId(sessionId);
                        param.setRequestId(requestId);
                        param.setStep(ChatStepEnum.TEST_AGENT_GENERATE_TESTS.getKey());
                        param.setConfirmResult(resultParam);
                        resultParam.setUuids(currentSelectedMethodUuids);

                        // The language-service call runs off the event thread, under a progress
                        // title, so the UI stays responsive.
                        new Task.Backgroundable(project, I18NConstant.CONFIRM_TIP) {
                            public void run(@NotNull ProgressIndicator progressIndicator) {
                                boolean exception = false;
                                // An unavailable service is handled the same as a failed
                                // confirmation.
                                if (Cosy.INSTANCE.checkCosy(project, false)) {
                                    StepProcessConfirmResult result = Cosy.INSTANCE.getLanguageService(project)
                                            .stepProcessConfirm(param, 10000L);
                                    exception = result == null || !result.isSuccessful();
                                } else {
                                    exception = true;
                                }
                                if (exception) {
                                    try {
                                        // invokeAndWait publishes the stop event on the event
                                        // thread and blocks this task until listeners return. Any
                                        // exception from it is swallowed.
                                        SwingUtilities.invokeAndWait(() -> project.getMessageBus()
                                                .syncPublisher(AiDeveloperGenerateStreamStopNotifier.AI_DEVELOPER_GENERATE_STREAM_STOP_NOTIFICATION)
                                                .stop(requestId, sessionId, Integer.valueOf("605"), "confirm exception", null));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }.queue();
                    }
                });

                // This runs only when the button is first built, not on click, so the answer panel
                // enters waiting as soon as the confirm UI appears.
                this.parentComponent.getChatStagePanel().getParentAnswerPanel().switchStateToWaiting();
            }

            if (this.tipsLabel == null) {
                this.tipsLabel = new JLabel();
                this.tipsLabel.setFont(this.tipsLabel.getFont().deriveFont(Font.PLAIN, 12));
                this.tipsLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                this.tipsLabel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
                this.add(this.tipsLabel, BorderLayout.CENTER);
            }

            // When the selection is over the limit, the button is greyed and the tips show the
            // selected count against the maximum.
            if (currentSelectedMethodUuids.size() > maxTestCaseCount) {
                this.label.setBackground(ColorUtil.getToolWindowBackgroundColor());
                this.label.setForegroundTextColor(ColorUtil.getAuxiliaryForegroundColor());

                this.tipsLabel.setText(String.format(
                        CosyBundle.message("test.agent.generateCase.confirm.oversize"),
                        currentSelectedMethodUuids.size(),
                        maxTestCaseCount
                ));
            } else if (!currentSelectedMethodUuids.isEmpty()) {
                this.label.setBackground(CosyColor.BLUE_BUTTON_COLOR);
                this.label.setForegroundTextColor(Color.WHITE);

                int estimatedMinutes;
                // 暂未获取到并发数
                if (this.parentComponent.concurrency <= 0) {
                    estimatedMinutes = (int) (currentSelectedMethodUuids.size() * MINUTE_PER_METHOD);
                } else {
                    // With known concurrency, each batch adds half a minute on top of one minute
                    // per method, and the result is truncated. Example: 5 methods at concurrency 2
                    // give ceil(2.5)=3, 3*0.5+5=6.5, shown as 6. Without concurrency, 3 methods
                    // give 3*1.5=4.5, shown as 4.
                    estimatedMinutes = (int) (Math.ceil((float) currentSelectedMethodUuids.size() / this.parentComponent.concurrency) * 0.5 + currentSelectedMethodUuids.size());
                }

                this.tipsLabel.setText(String.format(
                        CosyBundle.message("test.agent.generateCase.expected.time"),
                        estimatedMinutes
                ));
            } else if (currentSelectedMethodUuids.isEmpty()) {
                this.label.setBackground(ColorUtil.getToolWindowBackgroundColor());
                this.label.setForegroundTextColor(ColorUtil.getAuxiliaryForegroundColor());

                this.tipsLabel.setText(CosyBundle.message("test.agent.generateCase.method.keep.atleast.1"));
            }
        } else {
            // 隐藏操作区
            this.parentComponent.remove(this);
            // 切换为生成中状态
            this.parentComponent.getChatStagePanel().getParentAnswerPanel().switchStateToGenerating();
        }
    }

    /**
     * Only the button text is refreshed; the tips text picks up the new language on the next
     * update() call.
     */
    public void updateUiLanguage() {
        if (this.label != null) {
            this.label.setText(CosyBundle.message("test.agent.button.confirm"));
        }
    }
}
