/*
 * Supplies the default display behaviour for one tool call's panel in the chat view, and concrete
 * providers extend it with a per-status title and a detail panel. The base class maps a status to
 * an icon, returns empty scope values, and has helpers that put an auto-run chooser or a tip label
 * into the panel's result-and-operate box. getErrorMsg turns an error code into user text. It
 * tries ErrorCodeTextService first, falls back to bundle messages chosen per code, and for two
 * codes appends the raw error detail. The layout helpers store their wrapper box on the ToolPanel
 * through setToolAutoRunChooser, so the panel keeps a reference to the last one added.
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.core.Cosy;
import com.tordenix.intellij.cosy.core.lsp.model.model.GlobalWebToolsAutoExecuteConfig;
import com.tordenix.intellij.cosy.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.cosy.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.search.enums.WebToolsExecutionModeEnum;
import com.tordenix.intellij.cosy.service.ErrorCodeTextService;
import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ToolAutoRunChooser;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.approval.ToolApprovalPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.intellij.openapi.project.Project;

import icons.LingmaIcons;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseToolContextProvider {

    /**
     * INIT and PENDING share the pending icon. A status with no case returns null, so callers must
     * allow a missing icon. A null status throws NullPointerException, because a switch on an enum
     * dereferences it.
     */
    public Icon getIcon(final ToolCallStatusEnum status) {
        switch (status) {
            case INIT:
            case PENDING:
                return LingmaIcons.PendingGreyIcon;
            case RUNNING:
                return LingmaIcons.DoingBlue16Icon;
            case CANCELLED:
                return LingmaIcons.ErrorRed16Icon;
            case FINISHED:
                return LingmaIcons.AcceptGreen16Icon;
            case ERROR:
                return LingmaIcons.Warning16YellowIcon;
            default:
                return null;
        }
    }

    /**
     * Returns null by default, so callers must treat every parameter as absent unless a subclass
     * overrides this lookup.
     */
    public String getParamValue(final ToolCallInfo toolCallInfo, final String paramName) {
        return null;
    }

    /**
     * A null or empty code returns "" before any lookup. The args map holds errorMsg under both
     * "errorMsg" and "message", so a mapped template can use either name.
     */
    public static String getErrorMsg(final String errorCode, final String errorMsg) {
        if (StringUtils.isEmpty(errorCode)) {
            return "";
        }
        
        Map<String, Object> args = new HashMap<>();
        args.put("errorMsg", errorMsg);
        args.put("message", errorMsg);

        final String text;
        // The bundle text for the code is computed before the mapped lookup and is used only if
        // that lookup fails or gives blank text. Codes with no case fall to the same generic
        // exception message as "40500".
        switch (errorCode){
            case "40400":
                text = CosyBundle.message("message.error.tool.call.unexpected");
                break;
            case "40403":
                text = CosyBundle.message("message.error.tool.call.disabled");
                break;
            case "40404":
                text = CosyBundle.message("message.error.tool.call.not.found");
                break;
            case "40500":
                text = CosyBundle.message("message.error.tool.call.exception");
                break;
            case "40441":
                text = CosyBundle.message("message.error.tool.call.interrupted");
                break;
            case "40504":
                text = CosyBundle.message("message.error.tool.call.timeout");
                break;
            case "31404":
                text = CosyBundle.message("message.error.tool.call.directory.not.existed");
                break;
            case "30404":
                text = CosyBundle.message("message.error.tool.call.file.not.exist");
                break;
            case "50001":
                text = CosyBundle.message("message.error.tool.call.mcp.server.not.connected");
                break;
            case "51404":
                text = CosyBundle.message("message.error.tool.call.mcp.tool.not.found");
                break;
            case "51500":
                // String.format ignores extra arguments, so if the template has no placeholder,
                // errorMsg is dropped here. appendToolErrorDetailIfNeeded can still add it back
                // for this code.
                text = String.format(CosyBundle.message("message.error.tool.call.mcp.tool.execution.error"), errorMsg);
                break;
            case "60001":
                text = String.format(CosyBundle.message("message.error.tool.call.web.tool.status.error"), errorMsg);
                break;
            default:
                text = CosyBundle.message("message.error.tool.call.exception");
                break;
        }

        // 尝试从错误码映射获取提示文案
        try {
            // Any exception or blank result from the mapping service sends control to the bundle
            // text below, so a failing service never blocks the message.
            final String mappedText = ErrorCodeTextService.getErrorTextOrNull(errorCode, null, args);
            if (StringUtils.isNotBlank(mappedText)) {
                return appendToolErrorDetailIfNeeded(errorCode, mappedText, errorMsg);
            }
        } catch (Exception e) {
            // 忽略异常，使用默认文案
        }

        // fallback 到硬编码文案
        return appendToolErrorDetailIfNeeded(errorCode, text, errorMsg);
    }

    /**
     * Appends errorMsg only for the two codes from shouldPreserveToolErrorDetail, only when the
     * detail is not blank, and only when the text does not already contain it. For example, text
     * "Tool failed" with errorMsg "x" gives "Tool failed x", while text "Tool failed: x" with
     * errorMsg "x" stays unchanged.
     */
    private static String appendToolErrorDetailIfNeeded(final String errorCode, final String text, final String errorMsg) {
        if (!shouldPreserveToolErrorDetail(errorCode) || StringUtils.isBlank(errorMsg) || text.contains(errorMsg)) {
            return text;
        }
        return text + " " + errorMsg;
    }

    private static boolean shouldPreserveToolErrorDetail(final String errorCode) {
        return "51500".equals(errorCode) || "60001".equals(errorCode);
    }

    /**
     * Default null means no scope label is shown next to the title.
     */
    public JComponent getScopeLabel(final Project project, final ToolCallInfo toolCallInfo, final int maxWidth) {
        return null;
    }

    public String getScopeContent(final Project project, final ToolCallInfo toolCallInfo) {
        return "";
    }

    public abstract String getToolNameAndStatus(final ToolCallStatusEnum status, final String toolName);

    public ToolCountStyleEnum needRenderResultCount() {
        return ToolCountStyleEnum.COUNT_AND_DOWN_ARROW;
    }

    /**
     * Default null means the tool gets no approval panel.
     */
    public ToolApprovalPanel initToolApprovalPanel(final Project project, final ToolPanel toolPanel) {
        return null;
    }

    public abstract ToolDetailPanel initToolDetailPanel(final Project project, final ToolPanel toolPanel);

    public Color getTitleLabelForegroundColor() {
        return ColorUtil.getLabelForegroundColor();
    }

    public boolean showDetailPanelDefault() {
        return false;
    }

    /**
     * No-op hook; subclasses may rewrite the tip label's text.
     */
    public void updateToolRunTipText(final JLabel label) {
    }

    /**
     * selectChecker receives the chosen item and returns a Boolean.
     * FetchContentToolContextProvider passes updateWebToolsAutoRun as this checker.
     */
    protected void addToolAutoRunChooser(final Project project, final ToolPanel toolPanel, final Function<ToolAutoRunModeItem, Boolean> selectChecker) {
        addToolRunComponent(toolPanel, new ToolAutoRunChooser(project, selectChecker).getBaseComponent());
    }

    protected void addToolRunTips(final ToolPanel toolPanel, final String text) {
        JLabel tipsLabel = new JLabel(text);
        tipsLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        // The tip uses the plain style at the shared detail font size, so it matches the scope
        // labels built by subclasses.
        tipsLabel.setFont(tipsLabel.getFont().deriveFont(Font.PLAIN, CosyKey.detailFontSize.floatValue()));
        addToolRunComponent(toolPanel, tipsLabel);
    }

    /**
     * Does nothing when the panel has no result-and-operate box. An 8-pixel strut is added only
     * when the box already has children, so the first component sits flush left.
     */
    protected void addToolRunComponent(final ToolPanel toolPanel, final JComponent component) {
        Box operateBox = toolPanel.getResultAndOperateBox();
        if (null != operateBox) {
            Box panel = Box.createHorizontalBox();
            panel.setBackground(ColorUtil.getEditorBackgroundColor());
            if (operateBox.getComponentCount() > 0) {
                panel.add(Box.createHorizontalStrut(8));
            }
            panel.add(component);
            // The wrapper is stored on the ToolPanel and read back before it is added, so the
            // stored reference and the box content are the same object. A second call replaces the
            // stored reference, but both wrappers stay in the box.
            toolPanel.setToolAutoRunChooser(panel);
            operateBox.add(toolPanel.getToolAutoRunChooser());
        }
    }

    /**
     * Returns false without sending anything when checkCosy fails for the project. The item is
     * compared by identity with ITEM_ENABLE_AUTO_RUN, and any other item selects ask-every-time
     * mode. 2000L is passed to the update call as its second argument.
     */
    protected boolean updateWebToolsAutoRun(final Project project, final ToolAutoRunModeItem item) {
        if (Cosy.INSTANCE.checkCosy(project)) {
            GlobalWebToolsAutoExecuteConfig config = new GlobalWebToolsAutoExecuteConfig();
            config.setWebToolsExecutionMode(ToolAutoRunChooser.ITEM_ENABLE_AUTO_RUN == item ? WebToolsExecutionModeEnum.AUTO_EXECUTE.getType() : WebToolsExecutionModeEnum.ASK_EVERY_TIME.getType());
            Cosy.INSTANCE.getLanguageService(project).updateGlobalWebToolsAutoExecute(config, 2000L);
            return true;
        }
        return false;
    }
}
