/*
 * Contract for a Swing view of one tool call: it exposes its JPanel, redraws from a ToolCallInfo,
 * and refreshes its texts.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;

import javax.swing.JPanel;

public interface ToolDetailPanel {

    JPanel getComponent();

    void refreshToolDetailPanel(ToolCallInfo toolCallInfo);

    void updateUiTexts();

}
