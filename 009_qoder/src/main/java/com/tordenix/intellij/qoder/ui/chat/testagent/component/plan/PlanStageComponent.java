/*
 * Shows one plan step of the test agent as a row made of a status icon, a gap and the step
 * description. setup builds the row and ends by calling updateItem, which also handles every later
 * status change. DOING shows a loading icon and ERROR shows a red icon. DONE shows a green icon,
 * unless the parsed result marks the context invalid; then a markdown message replaces the whole
 * row. stop turns any step that is not yet DONE into ERROR.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.plan;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.BaseChatStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.plan.PlanStepCallbackResult;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.component.markdown.TextMarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class PlanStageComponent extends BaseChatStageComponent {

    /**
     * Pixel width of the horizontal strut between the status icon and the description.
     */
    private static final int MARGIN = 8;

    JLabel textLabel;

    JLabel statusLabel;

    MarkdownComponent markdownComponent;

    private Project project;

    public PlanStageComponent(Project project, ChatStep chatStep) {
        this.project = project;
        this.chatStep = chatStep;
        setup();
    }

    private void setup() {
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setBorder(JBUI.Borders.empty(0, 12));
        textLabel = new JLabel(chatStep.getDescription());
        textLabel.setFont(textLabel.getFont().deriveFont(13f));
        statusLabel = new JLabel();

        add(statusLabel);
        add(Box.createHorizontalStrut(MARGIN));
        add(textLabel);

        this.setBackground(ColorUtil.getChatCardChildBackgroundColor());

        // Called last because updateItem writes to statusLabel, which must already be created and
        // added to the row.
        updateItem(chatStep);
    }

    @Override
    public void updateItem(ChatStep stepItem) {
        this.chatStep = stepItem;

        if (ChatStepStatusEnum.DOING.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(QoderIcons.StatusBarLoadingIcon);
        } else if (ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            // Converts the untyped step result into the typed class by serializing it to JSON and
            // parsing it back.
            PlanStepCallbackResult result = JSON.parseObject(JSON.toJSONString(stepItem.getResult()),
                PlanStepCallbackResult.class);
            // Only an explicit false swaps the row for the message; a null flag falls through to
            // the success icon.
            if (Boolean.FALSE.equals(result.getContextValidFlag())) {
                String errorContent = CosyBundle.message("test.agent.plan.missing.target.file");
                // Drops both labels and switches to BorderLayout so the markdown message fills the
                // component; revalidate and repaint then make Swing lay out and draw the new
                // child.
                removeAll();
                textLabel = null;
                statusLabel = null;
                setLayout(new BorderLayout());
                markdownComponent = new TextMarkdownComponent(project, errorContent, 0, 1, List.of(), SessionTypeEnum.DEVELOPER);
                add(markdownComponent.getComponent(), BorderLayout.CENTER);
                revalidate();
                repaint();
            } else {
                statusLabel.setIcon(QoderIcons.SuccessGreenIcon);
            }
        } else if (ChatStepStatusEnum.ERROR.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(QoderIcons.ErrorRedIcon);
        }
    }

    @Override
    public void stop() {
        if (!ChatStepStatusEnum.DONE.getKey().equals(chatStep.getStatus())) {
            chatStep.setStatus(ChatStepStatusEnum.ERROR.getKey());
            updateItem(chatStep);
        }
    }

    @Override
    public boolean shouldRemoveAfterEndStep() {
        return false;
    }

}
