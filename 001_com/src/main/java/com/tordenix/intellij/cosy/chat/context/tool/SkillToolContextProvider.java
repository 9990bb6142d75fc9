/*
 * Maps a skill tool call onto the chat tool panel. Every known status gets one fixed title, and
 * the label shows the "skill" parameter shortened to the available width. No result count and no
 * detail panel are supplied.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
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
        // All six listed statuses return the same message, so the title does not change as the
        // call progresses. Only a status outside this list gives null.
        switch (status) {
            case INIT:
            case PENDING:
            case RUNNING:
            case FINISHED:
            case CANCELLED:
            case ERROR:
                return CosyBundle.message("tool.skill.test");
            default:
                return null;
        }
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        // A blank tool name suppresses the label before the parameters are even looked at.
        if (StringUtils.isBlank(toolCallInfo.getToolName())) {
            return null;
        }
        Map<String, Object> parameters = toolCallInfo.getParameters();
        // MapUtils.isEmpty treats a null map and an empty map alike. If the "skill" key is present
        // but its value is null, the null is passed on to FontUtil.
        if (MapUtils.isEmpty(parameters) || !parameters.containsKey("skill")) {
            return null;
        }
        JLabel fileLabel = new JLabel();
        // The value is cast to String, so any other type under "skill" throws ClassCastException.
        String displayName = (String) parameters.get("skill");
        fileLabel.setText(FontUtil.getStringAdaptiveWidth(fileLabel, displayName, maxWidth, false));
        fileLabel.setFont(fileLabel.getFont().deriveFont(JBUIScale.scale(CosyKey.detailFontSize.floatValue())));
        fileLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        return fileLabel;
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        // NONE tells the caller not to render a result count for skill calls.
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // Returns null instead of a panel for every skill call.
        return null;
    }
}
