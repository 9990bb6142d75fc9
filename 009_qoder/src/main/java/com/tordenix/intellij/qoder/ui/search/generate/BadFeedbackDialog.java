/*
 * Shows a dialog where the user marks why a chat answer was poor, can write advice and can opt in
 * to sharing context, then submits that feedback. The constructor builds the designer layout,
 * initialises the DialogWrapper, swaps a word-wrapping text area into the scroll pane and wires
 * the listeners. The checkbox listeners copy each reason into a BadFeedbackContent and keep submit
 * enabled only while a reason is ticked or advice is recorded, and a document listener caps the
 * advice length. On OK, doOKAction serialises the reasons into the BadFeedbackParam, which carries
 * the request, session and task ids, then closes the dialog and sends the feedback through
 * CosyService.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.model.BadFeedbackContent;
import com.tordenix.intellij.qoder.chat.model.BadFeedbackParam;
import com.tordenix.intellij.qoder.core.lsp.model.model.FeedbackResult;
import com.tordenix.intellij.qoder.service.CosyService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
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
import java.awt.Container;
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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BadFeedbackDialog extends DialogWrapper {
    private static final Logger LOG = Logger.getInstance(BadFeedbackDialog.class);
    /**
     * Largest number of characters kept in the advice text; checkLength trims anything beyond it.
     */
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

    /**
     * Request payload: the ids come from the constructor, the share-context flag from its
     * checkbox, and the advice and serialised reasons are added by doOKAction.
     */
    private BadFeedbackParam badFeedbackParam;
    /**
     * One boolean flag per reason checkbox, serialised to JSON as the payload's checkbox items on
     * submit.
     */
    private BadFeedbackContent badFeedbackContent;
    private CosyService cosyService;
    private Project project;

    public BadFeedbackDialog(String requestId, String sessionId, Project project, String chatTask, Component parentComponent) {
        super(parentComponent, true);
        // The component tree must exist before init(), because init builds the content through
        // createCenterPanel, which wraps basePanel.
        $$$setupUI$$$();
        init();
        setTitle(CosyBundle.message("bad.feedback.title"));
        setOKButtonText(CosyBundle.message("bad.feedback.submit"));
        // Submit starts disabled; ticking any reason checkbox enables it.
        setOKActionEnabled(false);
        setCancelButtonText(CosyBundle.message("bad.feedback.cancel"));
        setResizable(false);

        // Created here rather than in $$$setupUI$$$. The setViewportView call below puts it in
        // place of the designer's empty placeholder panel.
        adviceText = new JBTextArea();
        adviceText.getEmptyText().setText(CosyBundle.message("bad.feedback.more.advice.optional"));
        adviceText.setBorder(JBUI.Borders.empty(10));
        adviceText.setLineWrap(true);
        adviceText.setWrapStyleWord(true);
        adviceText.setEditable(true);
        adviceLabel.setBorder(JBUI.Borders.empty(20, 0, 10, 0));
        adviceScrollPanel.setBorder(JBUI.Borders.emptyBottom(10));
        adviceScrollPanel.setViewportView(adviceText);
        // Paints the scroll pane and its child components with the editor background colour.
        SwingUtil.foreachChildComponent(adviceScrollPanel, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
        // Places the dialog 50 px left of the parent and directly above it, or just below the
        // parent if that top edge would lie above the window's top. Example: a parent at screen y
        // 300 and a preferred height of 400 give y -100. With the window top at 0 that fails, so y
        // becomes 300 plus the parent's height.
        setInitialLocationCallback(() -> {
            Rectangle ideBounds = SwingUtilities.getWindowAncestor(parentComponent).getBounds();
            int displayY = (int) parentComponent.getLocationOnScreen().getY();
            int displayX = (int) parentComponent.getLocationOnScreen().getX();
            int height = (int) super.getPreferredSize().getHeight();
            Point topPosition = new Point(displayX - 50, displayY - height);
            Point bottomPosition = new Point(displayX - 50, displayY + parentComponent.getHeight());
            return topPosition.y >= ideBounds.y ? topPosition : bottomPosition;
        });

        cosyService = new CosyServiceImpl();
        this.project = project;
        this.badFeedbackParam = new BadFeedbackParam();
        this.badFeedbackContent = new BadFeedbackContent();
        badFeedbackParam.setRequestId(requestId);
        badFeedbackParam.setSessionId(sessionId);
        badFeedbackParam.setChatTask(chatTask);

        // A change listener fires on any button model change, such as rollover or press, not just
        // on selection, so each handler rewrites its flag from the current state. Ticking a box
        // enables submit directly. Unticking clears the flag and lets checkSendButtonEnable decide
        // whether anything still justifies submitting.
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
        // Sharing context alone never enables submit: ticking only sets the flag, while unticking
        // re-runs the same check as the reason boxes.
        shareTheContextOfCheckBox.addChangeListener(e -> {
            if (shareTheContextOfCheckBox.isSelected()) {
                badFeedbackParam.setShareContext(true);
            } else {
                badFeedbackParam.setShareContext(false);
                checkSendButtonEnable(badFeedbackParam, badFeedbackContent);
            }
        });

        // Attached after adviceText was replaced, so it watches the document of the visible text
        // area.
        adviceText.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                checkLength();
            }
        });

    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel dialogPanel = new JPanel(new BorderLayout());
        dialogPanel.add(basePanel, BorderLayout.CENTER);
        return dialogPanel;
    }

    @Override
    protected void doOKAction() {
        // The advice and the JSON of the reason flags are copied into the payload only here, at
        // submit time.
        String advice = adviceText.getText();
        badFeedbackParam.setAdviceText(advice);
        badFeedbackParam.setCheckBoxItems(JSON.toJSONString(badFeedbackContent));
        // Closes the dialog with the OK exit code before sending, so the submission below runs
        // after the dialog is gone and the caller waits for submitFeedback to return.
        super.doOKAction();
        LOG.debug("advice is " + advice + ",badFeedbackParam is " + JSONObject.toJSONString(badFeedbackParam));
        FeedbackResult feedbackResult = cosyService.submitFeedback(project, badFeedbackParam);
        // A null result, or a success flag that is null or false, counts as failure. It is only
        // logged and never shown to the user.
        if (feedbackResult == null || !BooleanUtils.isTrue(feedbackResult.getSuccess())) {
            LOG.warn("submit feedback error, badFeedbackParam is " + JSON.toJSONString(badFeedbackParam) + ",result is " + feedbackResult);
        }
    }

    /**
     * Runs on every document change. Swing forbids changing a document from inside its own
     * listener notification, so the trimming is deferred with invokeLater, using the text captured
     * now. Example: pasting 130 characters gives a length of 130, which is over 100, and the later
     * setText keeps the first 100. That setText fires this method again, but a length of 100
     * passes the check and nothing more is scheduled.
     */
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
        // Requests a relayout after every edit, whether or not the text was trimmed.
        advicePanel.revalidate();
    }

    /**
     * Enables submit when the payload holds non-blank advice or any of the six reason flags is
     * set, and disables it otherwise. Every caller passes in the dialog's own payload and flag
     * objects. The advice field is written only in doOKAction, so while the user is editing, the
     * reason flags decide.
     */
    private void checkSendButtonEnable(BadFeedbackParam badFeedbackParam, BadFeedbackContent badFeedbackContent) {
        if (StringUtils.isNotBlank(badFeedbackParam.getAdviceText())) {
            setOKActionEnabled(true);
        } else {
            if (badFeedbackContent.getIncomplete() || badFeedbackContent.getNotAccurate() ||
                    badFeedbackContent.getLowResponse() || badFeedbackContent.getNotHelpful() ||
                    badFeedbackContent.getIncorrectOrMessyFormat() || badFeedbackContent.getIrrelevantAnswer()) {
                setOKActionEnabled(true);
            } else {
                setOKActionEnabled(false);
            }
        }
    }

    // Builds the component tree laid out in the form designer.
    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        basePanel = panel;
        panel.setLayout(new BorderLayout(0, 0));
        Container checkBoxContainer = new JPanel();
        // Three rows by two columns with 10 px top and right insets. Both side panels span all
        // three rows; the left one is anchored west and fills vertically, and the right one fills
        // both ways.
        checkBoxContainer.setLayout(new GridLayoutManager(3, 2, new Insets(10, 0, 0, 10), -1, -1, false, false));
        panel.add(checkBoxContainer, BorderLayout.NORTH);
        JPanel leftPanel = new JPanel();
        leftCheckBoxPanel = leftPanel;
        leftPanel.setLayout(new BorderLayout(0, 5));
        checkBoxContainer.add(leftPanel, new GridConstraints(0, 0, 3, 1, 8, 2, 3, 3, null, null, null));
        JCheckBox incompleteBox = new JCheckBox();
        incompleteCheckBox = incompleteBox;
        incompleteBox.setHideActionText(false);
        incompleteBox.setHorizontalAlignment(2);
        // Checkbox labels come from the messageBundle resource bundle and pass through
        // $$$loadButtonText$$$, which turns any '&' marker into a mnemonic.
        $$$loadButtonText$$$(incompleteBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.incomplete"));
        leftPanel.add(incompleteBox, BorderLayout.PAGE_START);
        JCheckBox lowResponseBox = new JCheckBox();
        lowResponseCheckBox = lowResponseBox;
        lowResponseBox.setHorizontalAlignment(2);
        $$$loadButtonText$$$(lowResponseBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.low.response"));
        leftPanel.add(lowResponseBox, BorderLayout.WEST);
        JCheckBox notHelpfulBox = new JCheckBox();
        notHelpfulCheckBox = notHelpfulBox;
        $$$loadButtonText$$$(notHelpfulBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.not.helpful"));
        leftPanel.add(notHelpfulBox, BorderLayout.SOUTH);
        JPanel rightPanel = new JPanel();
        rightCheckBoxPanel = rightPanel;
        rightPanel.setLayout(new BorderLayout(0, 0));
        checkBoxContainer.add(rightPanel, new GridConstraints(0, 1, 3, 1, 0, 3, 3, 3, null, null, null));
        JCheckBox notAccurateBox = new JCheckBox();
        notAccurateCheckBox = notAccurateBox;
        $$$loadButtonText$$$(notAccurateBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.not.accurate"));
        rightPanel.add(notAccurateBox, BorderLayout.NORTH);
        JCheckBox incorrectFormatBox = new JCheckBox();
        incorrectOrMessyFormatCheckBox = incorrectFormatBox;
        $$$loadButtonText$$$(incorrectFormatBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.incorrect.format"));
        rightPanel.add(incorrectFormatBox, BorderLayout.CENTER);
        JCheckBox answerDifferentBox = new JCheckBox();
        answeringADifferentQuestionCheckBox = answerDifferentBox;
        answerDifferentBox.setHorizontalAlignment(10);
        $$$loadButtonText$$$(answerDifferentBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.answer.different"));
        rightPanel.add(answerDifferentBox, BorderLayout.SOUTH);
        JPanel advice = new JPanel();
        advicePanel = advice;
        advice.setLayout(new BorderLayout(0, 0));
        panel.add(advice, BorderLayout.CENTER);
        JLabel label = new JLabel();
        adviceLabel = label;
        label.setAlignmentY(0.5F);
        label.setHorizontalAlignment(2);
        label.setHorizontalTextPosition(11);
        $$$loadLabelText$$$(label, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.more.advice"));
        label.setVerticalAlignment(0);
        advice.add(label, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane();
        adviceScrollPanel = scrollPane;
        scrollPane.setFocusable(true);
        // Policy 31 never shows a horizontal scroll bar, and policy 20 shows the vertical one only
        // when it is needed.
        scrollPane.setHorizontalScrollBarPolicy(31);
        scrollPane.setPreferredSize(new Dimension(-1, 100));
        scrollPane.setVerticalScrollBarPolicy(20);
        advice.add(scrollPane, BorderLayout.CENTER);
        JPanel textPanel = new JPanel();
        adviceTextPanel = textPanel;
        textPanel.setLayout(new BorderLayout(-1, -1));
        textPanel.setAlignmentX(0.5F);
        textPanel.setAlignmentY(0.5F);
        textPanel.setAutoscrolls(false);
        textPanel.setPreferredSize(new Dimension(-1, 100));
        textPanel.setRequestFocusEnabled(true);
        // Empty designer placeholder; the constructor replaces this viewport view with adviceText.
        scrollPane.setViewportView(textPanel);
        JCheckBox shareContextBox = new JCheckBox();
        shareTheContextOfCheckBox = shareContextBox;
        $$$loadButtonText$$$(shareContextBox, ResourceBundle.getBundle("messageBundle").getString("bad.feedback.share.context"));
        panel.add(shareContextBox, BorderLayout.PAGE_END);
    }

    public JComponent $$$getRootComponent$$$() {
        return basePanel;
    }

    // Strips '&' mnemonic markers from the text and applies the first marked character as mnemonic.
    private void $$$loadLabelText$$$(JLabel label, String text) {
        StringBuffer buffer = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int index = 0; index < text.length(); index++) {
            // The character after '&' is appended either way, and mnemonicIndex records the buffer
            // position it will occupy.
            if (text.charAt(index) == '&') {
                index++;
                if (index == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(index) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(index);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(index));
        }
        label.setText(buffer.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    // Strips '&' mnemonic markers from the text and applies the first marked character as mnemonic.
    private void $$$loadButtonText$$$(AbstractButton button, String text) {
        // Same parsing as $$$loadLabelText$$$, but the mnemonic is set on a button, where it also
        // serves as a keyboard shortcut for that button.
        StringBuffer buffer = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int index = 0; index < text.length(); index++) {
            if (text.charAt(index) == '&') {
                index++;
                if (index == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(index) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(index);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(index));
        }
        button.setText(buffer.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

}
