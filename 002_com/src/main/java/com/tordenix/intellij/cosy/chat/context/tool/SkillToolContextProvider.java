/*
 * Describes a skill tool call to the chat view: one fixed title for every status, a small gray
 * label showing the "skill" parameter, no result count and no detail panel. The label depends on
 * both the tool name and the parameter map being present.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class SkillToolContextProvider extends BaseToolContextProvider {
    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // All six listed statuses return the same bundle text, so the title does not change as the
        // call progresses; only a status outside them reaches the null return.
        switch (status) {
            case INIT:
            case PENDING:
            case RUNNING:
            case FINISHED:
            case CANCELLED:
            case ERROR:
                return CosyBundle.message("tool.skill.test");
        }
        return null;
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // A blank tool name suppresses the label even when a skill parameter exists.
        if (StringUtils.isBlank(toolCallInfo.getToolName())) {
            return null;
        }
        Map<String, Object> parameters = toolCallInfo.getParameters();
        // MapUtils.isEmpty treats a null map as empty, so no separate null check is needed.
        if (!MapUtils.isEmpty(parameters) && parameters.containsKey("skill")) {
            JLabel fileLabel = new JLabel();
            String displayName = (String) parameters.get("skill");
            // FontUtil fits the skill name to maxWidth; the font is HiDPI-scaled to 12 points.
            fileLabel.setText(FontUtil.getStringAdaptiveWidth(fileLabel, displayName, maxWidth, false));
            fileLabel.setFont(fileLabel.getFont().deriveFont(JBUIScale.scale(12f)));
            fileLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            return fileLabel;
        }
        return null;
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        return null;
    }
}
