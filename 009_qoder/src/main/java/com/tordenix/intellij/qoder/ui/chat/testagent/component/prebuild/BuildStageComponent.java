/*
 * Shows the test agent's build step as a horizontal row of status icon, an 8-pixel gap and the
 * step description. The row sits inside a vertical flow, so extra lines can go underneath it.
 * setup builds the row and then calls updateItem. updateItem maps DOING to a loading icon and
 * ERROR to a red icon. For DONE it shows a green or red icon, depending on the build result's
 * successful flag. A failed build also appends a 12-pixel gap and an error message line below the
 * row. stop turns any step that has not reached DONE into ERROR.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.prebuild;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.BaseChatStageComponent;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.prebuild.BuildStepCallbackResult;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.ui.JBUI;

import javax.swing.Box;
import javax.swing.JLabel;

public class BuildStageComponent extends BaseChatStageComponent {

    private static final int MARGIN = 8;

    private static final int VERTICAL_GAP = 12;

    JLabel textLabel;

    JLabel statusLabel;

    JLabel errorMessageLabel;

    private Project project;

    public BuildStageComponent(Project project, ChatStep chatStep) {
        this.project = project;
        this.chatStep = chatStep;
        setup();
    }

    private void setup() {
        // Top-aligned with no gaps; children are stretched to the full width but not to the full
        // height.
        this.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
        this.setBorder(JBUI.Borders.empty(0, 12));

        // 第一行：状态图标和文本
        Box box = Box.createHorizontalBox();
        textLabel = new JLabel(chatStep.getDescription());
        textLabel.setFont(textLabel.getFont().deriveFont(13f));
        statusLabel = new JLabel();

        box.add(statusLabel);
        box.add(Box.createHorizontalStrut(MARGIN));
        box.add(textLabel);

        add(box);

        this.setBackground(ColorUtil.getChatCardChildBackgroundColor());

        updateItem(chatStep);
    }

    @Override
    public void updateItem(ChatStep stepItem) {
        this.chatStep = stepItem;

        if (ChatStepStatusEnum.DOING.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(QoderIcons.StatusBarLoadingIcon);
        } else if (ChatStepStatusEnum.DONE.getKey().equals(stepItem.getStatus())) {
            // 检查构建结果是否成功
            BuildStepCallbackResult result = JSON.parseObject(JSON.toJSONString(stepItem.getResult()), BuildStepCallbackResult.class);
            // Only an explicit true counts as success; a false or null flag takes the failure
            // branch.
            if (Boolean.TRUE.equals(result.getSuccessful())) {
                statusLabel.setIcon(QoderIcons.SuccessGreenIcon);
            } else {
                statusLabel.setIcon(QoderIcons.ErrorRedIcon);
                // The error line goes beneath the first row, with VERTICAL_GAP pixels of space
                // between them.
                String errorContent = CosyBundle.message("test.agent.build.failed");
                errorMessageLabel = new JLabel(errorContent);
                textLabel.setFont(textLabel.getFont().deriveFont(13f));
                add(Box.createVerticalStrut(VERTICAL_GAP));
                add(errorMessageLabel);
            }
        } else if (ChatStepStatusEnum.ERROR.getKey().equals(stepItem.getStatus())) {
            statusLabel.setIcon(QoderIcons.ErrorRedIcon);
        }
    }

    @Override
    public void stop() {
        // A DONE step keeps its icon; any other status, including DOING, is shown as an error once
        // the stage is stopped.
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
