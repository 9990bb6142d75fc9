/*
 * Wraps a ToolPanel for one tool call in the markdown component interface. The constructor copies
 * the tool name, call id and status from ToolInfo into fields and into the panel. For live
 * sessions the panel is registered with ChatToolEventProcessor under the answer panel's request id
 * and the tool call id. The text and colour methods leave the panel untouched.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.chat.model.ToolInfo;
import com.tordenix.intellij.qoder.chat.processor.ChatToolEventProcessor;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.awt.Component;

public class ToolMarkdownComponent implements MarkdownComponent, RefreshColorComponent {
    private final static Logger log = Logger.getInstance(ToolMarkdownComponent.class);

    /**
     * The fields are package-private and are set only in the constructor.
     */
    ToolPanel toolPanel;
    String toolName;
    String toolCallId;
    String toolCallStatus;

    public ToolMarkdownComponent(Project project, GenerateAnswerPanel generateAnswerPanel, ToolInfo toolInfo, boolean isRecoverSession) {
        this.toolName = toolInfo.getToolName();
        this.toolCallId = toolInfo.getToolCallId();
        this.toolCallStatus = toolInfo.getToolCallStatus();
        toolPanel = new ToolPanel(project, generateAnswerPanel, toolName, toolCallId, toolCallStatus);
        // Registration happens only for a session that is not being recovered; a recovered session
        // builds the panel without registering it.
        if (!isRecoverSession) {
            ChatToolEventProcessor.INSTANCE.registerPanel(generateAnswerPanel.getRequestId(), toolCallId, toolPanel);
        }
    }

    /**
     * Colour refresh does nothing for this component.
     */
    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {

    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        // 用于常规markdown渲染, Tool这里不需要
    }

    @Override
    public Component getComponent() {
        return toolPanel;
    }
}
