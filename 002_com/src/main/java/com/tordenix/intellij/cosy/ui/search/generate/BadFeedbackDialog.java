package com.tordenix.intellij.cosy.ui.search.generate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.chat.model.BadFeedbackContent;
import com.tordenix.intellij.cosy.chat.model.BadFeedbackParam;
import com.tordenix.intellij.cosy.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.cosy.service.CosyService;
import com.tordenix.intellij.cosy.service.impl.CosyServiceImpl;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBTextArea;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * 不满意反馈弹窗
 */
public class BadFeedbackDialog extends DialogWrapper {
    private static final Logger LOG = Logger.getInstance(BadFeedbackDialog.class);

    private static final int MAX_ADVICE_LENGTH = 100;

    private JPanel basePanel;

    private JCheckBox incompleteCheckBox;

    private JCheckBox notAccurateCheckBox;

    private JCheckBox lowResponseCheckBox;

    private JCheckBox incorrectOrMessyFormatCheckBox;

    private JCheckBox notHelpfulCheckBox;

    private JCheckBox answeringADifferentQuestionCheckBox;

    private JBTextArea adviceText;

    private JCheckBox shareTheContextOfCheckBox;

    private JPanel advicePanel;

    private JPanel adviceTextPanel;

    private JLabel adviceLabel;

    private JPanel leftCheckBoxPanel;

    private JPanel rightCheckBoxPanel;

    private JScrollPane adviceScrollPanel;

    private BadFeedbackParam badFeedbackParam;

    private BadFeedbackContent badFeedbackContent;

    private CosyService cosyService;

    private Project project;

    protected BadFeedbackDialog(String requestId, String sessionId, Project project, String chatTask, Component parentComponent) {
        super(parentComponent, true);
        $$$setupUI$$$();
        this.init();
        this.setTitle(CosyBundle.message("bad.feedback.title"));
        setOKButtonText(CosyBundle.message("bad.feedback.submit"));
        this.setOKActionEnabled(false);
        this.setCancelButtonText(CosyBundle.message("bad.feedback.cancel"));
        this.setResizable(false);
        adviceText = new JBTextArea();
        adviceText.getEmptyText().setText(CosyBundle.message("bad.feedback.more.advice.optional"));
        adviceText.setBorder(JBUI.Borders.empty(10));
        adviceText.setLineWrap(true);
        adviceText.setWrapStyleWord(true);
        adviceText.setEditable(true);

        adviceLabel.setBorder(JBUI.Borders.empty(20, 0, 10, 0));
        adviceScrollPanel.setBorder(JBUI.Borders.emptyBottom(10));
        adviceScrollPanel.setViewportView(adviceText);
        SwingUtil.foreachChildComponent(adviceScrollPanel, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));

        this.setInitialLocationCallback(
                () -> {
                    Rectangle ideBounds = SwingUtilities.getWindowAncestor(parentComponent).getBounds();
                    int displayY = (int) parentComponent.getLocationOnScreen().getY();
                    int displayX = (int) parentComponent.getLocationOnScreen().getX();
                    int height = (int) this.getPreferredSize().getHeight();
                    Point topPosition = new Point(displayX - 50, displayY - height);
                    Point bottomPosition = new Point(displayX - 50, displayY + parentComponent.getHeight());
                    if (topPosition.y >= ideBounds.y) {
                        return topPosition;
                    }
                    return bottomPosition;
                }
        );

        cosyService = new CosyServiceImpl();
        this.project = project;
        badFeedbackParam = new BadFeedbackParam();
        badFeedbackContent = new BadFeedbackContent();
        badFeedbackParam.setRequestId(requestId);
        badFeedbackParam.setSessionId(sessionId);
        badFeedbackParam.setChatTask(chatTask);

        incompleteCheckBox.addChangeListener(e -> {
            if (incompleteCheckBox.isSelected()) {
                setOKActionEnabled(true);
                badFeedbackContent.setIncomplete(true);
            } else {
                badFeedbackContent.setIncomplete(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        notAccurateCheckBox.addChangeListener(e -> {
            if (notAccurateCheckBox.isSelected()) {
                setOKActionEnabled(true);
                badFeedbackContent.setNotAccurate(true);
            } else {
                badFeedbackContent.setNotAccurate(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        lowResponseCheckBox.addChangeListener(e -> {
            if (lowResponseCheckBox.isSelected()) {
                setOKActionEnabled(true);
                badFeedbackContent.setLowResponse(true);
            } else {
                badFeedbackContent.setLowResponse(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        incorrectOrMessyFormatCheckBox.addChangeListener(e -> {
            if (incorrectOrMessyFormatCheckBox.isSelected()) {
                setOKActionEnabled(true);
                badFeedbackContent.setIncorrectOrMessyFormat(true);
            } else {
                badFeedbackContent.setIncorrectOrMessyFormat(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        notHelpfulCheckBox.addChangeListener(e -> {
            if (notHelpfulCheckBox.isSelected()) {
                setOKActionEnabled(true);
                badFeedbackContent.setNotHelpful(true);
            } else {
                badFeedbackContent.setNotHelpful(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        answeringADifferentQuestionCheckBox.addChangeListener(e -> {
            if (answeringADifferentQuestionCheckBox.isSelected()) {
                setOKActionEnabled(true);
                badFeedbackContent.setIrrelevantAnswer(true);
            } else {
                badFeedbackContent.setIrrelevantAnswer(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        shareTheContextOfCheckBox.addChangeListener(e -> {
            if (shareTheContextOfCheckBox.isSelected()) {
                badFeedbackParam.setShareContext(true);
            } else {
                badFeedbackParam.setShareContext(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        adviceText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                checkLength();
            }
        });
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(basePanel, BorderLayout.CENTER);
        return dialogPanel;
    }

    @Override
    protected void doOKAction() {
        String advice = adviceText.getText();
        badFeedbackParam.setAdviceText(advice);
        badFeedbackParam.setCheckBoxItems(JSON.toJSONString(badFeedbackContent));
        super.doOKAction();
        LOG.debug("advice is " + advice + ",badFeedbackParam is " + JSONObject.toJSONString(badFeedbackParam));
        FeedbackResult feedbackResult = cosyService.submitFeedback(project, badFeedbackParam);
        if (feedbackResult == null || !BooleanUtils.isTrue(feedbackResult.getSuccess())) {
            LOG.warn("submit feedback error, " +
                    "badFeedbackParam is " + JSON.toJSONString(badFeedbackParam) + ",result is " + feedbackResult);
        }
    }

    private void checkLength() {
        if (adviceText.getDocument().getLength() > MAX_ADVICE_LENGTH) {
            String text = adviceText.getText();
            SwingUtilities.invokeLater(() -> {
                String content = text.substring(0, MAX_ADVICE_LENGTH);
                adviceText.setText(content);
                adviceText.invalidate();
                advicePanel.revalidate();
            });
        }
        advicePanel.revalidate();
    }

    private void checkSendButtonEnable(BadFeedbackParam badFeedbackParam, BadFeedbackContent badFeedbackContent) {
        if (StringUtils.isNotBlank(badFeedbackParam.getAdviceText())) {
            setOKActionEnabled(true);
            return;
        }

        if (!(badFeedbackContent.getIncomplete()
                || badFeedbackContent.getNotAccurate()
                || badFeedbackContent.getLowResponse()
                || badFeedbackContent.getNotHelpful()
                || badFeedbackContent.getIncorrectOrMessyFormat()
                || badFeedbackContent.getIrrelevantAnswer())) {
            setOKActionEnabled(false);
        } else {
            setOKActionEnabled(true);
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout(0, 0));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(3, 2, new Insets(10, 0, 0, 10), -1, -1, false, false));
        basePanel.add(panel1, BorderLayout.NORTH);
        leftCheckBoxPanel = new JPanel();
        leftCheckBoxPanel.setLayout(new BorderLayout(0, 5));
        panel1.add(leftCheckBoxPanel, new GridConstraints(0, 0, 3, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        incompleteCheckBox = new JCheckBox();
        incompleteCheckBox.setHideActionText(false);
        incompleteCheckBox.setHorizontalAlignment(2);
        this.$$$loadButtonText$$$(incompleteCheckBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.incomplete"));
        leftCheckBoxPanel.add(incompleteCheckBox, BorderLayout.PAGE_START);
        lowResponseCheckBox = new JCheckBox();
        lowResponseCheckBox.setHorizontalAlignment(2);
        this.$$$loadButtonText$$$(lowResponseCheckBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.low.response"));
        leftCheckBoxPanel.add(lowResponseCheckBox, BorderLayout.WEST);
        notHelpfulCheckBox = new JCheckBox();
        this.$$$loadButtonText$$$(notHelpfulCheckBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.not.helpful"));
        leftCheckBoxPanel.add(notHelpfulCheckBox, BorderLayout.SOUTH);
        rightCheckBoxPanel = new JPanel();
        rightCheckBoxPanel.setLayout(new BorderLayout(0, 0));
        panel1.add(rightCheckBoxPanel, new GridConstraints(0, 1, 3, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        notAccurateCheckBox = new JCheckBox();
        this.$$$loadButtonText$$$(notAccurateCheckBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.not.accurate"));
        rightCheckBoxPanel.add(notAccurateCheckBox, BorderLayout.NORTH);
        incorrectOrMessyFormatCheckBox = new JCheckBox();
        this.$$$loadButtonText$$$(incorrectOrMessyFormatCheckBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.incorrect.format"));
        rightCheckBoxPanel.add(incorrectOrMessyFormatCheckBox, BorderLayout.CENTER);
        answeringADifferentQuestionCheckBox = new JCheckBox();
        answeringADifferentQuestionCheckBox.setHorizontalAlignment(10);
        this.$$$loadButtonText$$$(answeringADifferentQuestionCheckBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.answer.different"));
        rightCheckBoxPanel.add(answeringADifferentQuestionCheckBox, BorderLayout.SOUTH);
        advicePanel = new JPanel();
        advicePanel.setLayout(new BorderLayout(0, 0));
        basePanel.add(advicePanel, BorderLayout.CENTER);
        adviceLabel = new JLabel();
        adviceLabel.setAlignmentY(0.5f);
        adviceLabel.setHorizontalAlignment(2);
        adviceLabel.setHorizontalTextPosition(11);
        this.$$$loadLabelText$$$(adviceLabel, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.more.advice"));
        adviceLabel.setVerticalAlignment(0);
        advicePanel.add(adviceLabel, BorderLayout.NORTH);
        adviceScrollPanel = new JScrollPane();
        adviceScrollPanel.setFocusable(true);
        adviceScrollPanel.setHorizontalScrollBarPolicy(31);
        adviceScrollPanel.setPreferredSize(new Dimension(-1, 100));
        adviceScrollPanel.setVerticalScrollBarPolicy(20);
        advicePanel.add(adviceScrollPanel, BorderLayout.CENTER);
        adviceTextPanel = new JPanel();
        adviceTextPanel.setLayout(new BorderLayout(-1, -1));
        adviceTextPanel.setAlignmentX(0.5f);
        adviceTextPanel.setAlignmentY(0.5f);
        adviceTextPanel.setAutoscrolls(false);
        adviceTextPanel.setPreferredSize(new Dimension(-1, 100));
        adviceTextPanel.setRequestFocusEnabled(true);
        adviceScrollPanel.setViewportView(adviceTextPanel);
        shareTheContextOfCheckBox = new JCheckBox();
        this.$$$loadButtonText$$$(shareTheContextOfCheckBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.share.context"));
        basePanel.add(shareTheContextOfCheckBox, BorderLayout.PAGE_END);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return basePanel;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
