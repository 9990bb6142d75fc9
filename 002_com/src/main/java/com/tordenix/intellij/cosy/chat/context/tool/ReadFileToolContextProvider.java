/*
 * Supplies the chat tool panel with what it shows for file-read tool calls: status captions, no
 * icon, no result count, no detail panel, and a scope that names the file and, when known, the
 * range of lines read. The scope label first looks at the first entry of the call's results,
 * taking its path and its start and end lines when both are present. It falls back to the call
 * parameters when the path is missing or exactly one bound is null. The scope text uses only the
 * parameters. Line bounds are read as Double values and shown truncated to int as "start-end".
 */
package com.tordenix.intellij.cosy.chat.context.tool;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.result.ToolDetailPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCallStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ToolCountStyleEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.scale.JBUIScale;

import java.awt.Cursor;
import java.util.Map;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.chat.context.tool.BaseToolContextProvider;

public class ReadFileToolContextProvider extends BaseToolContextProvider{

    /**
     * Records when getScopeLabel has to fall back from the results to the parameters.
     */
    private static final Logger log = Logger.getInstance(ReadFileToolContextProvider.class);

    @Override
    public Icon getIcon(ToolCallStatusEnum status) {
        // No status icon is supplied for file reads.
        return null;
    }

    @Override
    public String getToolNameAndStatus(ToolCallStatusEnum status, String toolName) {
        // ERROR and CANCELLED share one failure caption; statuses without a case, such as PENDING,
        // yield null.
        switch (status) {
            case INIT:
                return CosyBundle.message("tool.read.file");
            case RUNNING:
                return CosyBundle.message("tool.reading.file");
            case FINISHED:
                return CosyBundle.message("tool.finish.read.file");
            case ERROR:
            case CANCELLED:
                return CosyBundle.message("tool.read.file.failed");
            default:
                return null;
        }
    }

    /**
     * Any non-null value is turned into text with String.valueOf, so a number is stringified
     * rather than rejected. A null map or an absent key gives null.
     */
    private String getStringValue(Map<String, Object> params, String paramName) {
        if (params == null) {
            return null;
        }
        Object object = params.get(paramName);
        if (object == null) {
            return null;
        }
        return String.valueOf(object);
    }

    /**
     * Only a real Boolean is returned; a string such as "true" gives null, which
     * BooleanUtils.isTrue treats as false.
     */
    private Boolean getBooleanValue(Map<String, Object> params, String paramName) {
        if (params == null) {
            return null;
        }
        Object object = params.get(paramName);
        if (object == null) {
            return null;
        }
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        return null;
    }

    /**
     * Only a Double instance is accepted; an Integer or Long value gives null, so no line range is
     * shown for it.
     */
    private Double getDoubleValue(Map<String, Object> params, String paramName) {
        if (params == null) {
            return null;
        }
        Object object = params.get(paramName);
        if (object == null) {
            return null;
        }
        if (object instanceof Double) {
            return (Double) object;
        }
        return null;
    }

    @Override
    public String getParamValue(ToolCallInfo toolCallInfo, String paramName) {
        // A null call or a blank name gives null; otherwise the parameter is read as a string
        // through getStringValue.
        if (toolCallInfo == null || StringUtils.isBlank(paramName)) {
            return null;
        }
        return getStringValue(toolCallInfo.getParameters(), paramName);
    }

    @Override
    public JComponent getScopeLabel(Project project, ToolCallInfo toolCallInfo, int maxWidth) {
        if(toolCallInfo.getParameters()==null){
            return null;
        }

        String path = null;
        Double startLine = null;
        Double endLine = null;

        if(CollectionUtils.isNotEmpty(toolCallInfo.getResults())) {
            // Unchecked cast: the first results element must be a Map, or a ClassCastException is
            // thrown.
            Map<String, Object> result = (Map<String, Object>) toolCallInfo.getResults().get(0);

            if (result.containsKey("path")) {
                path = (String) result.get("path");
                if (StringUtils.isNotBlank(path)) {
                    // Both bounds are read only when the path is non-blank and both keys are
                    // present, and the casts assume Double values.
                    if (result.containsKey("startLine") && result.containsKey("endLine")) {
                        startLine = (Double) result.get("startLine");
                        endLine = (Double) result.get("endLine");
                    }
                }
            }
        }

        // The fallback runs when the path is null or exactly one bound is null. A blank but
        // non-null path with no bounds does not fall back and reaches getFileLabel unchanged.
        if ((null == path) || (null == startLine && null != endLine) || (null != startLine && null == endLine)) {
            log.warn("getScopeLabel params failed in results, path: " + path + " startLine: " + startLine + " endLine: " + endLine);

            Map<String, Object> params = toolCallInfo.getParameters();

            path = getStringValue(params, "file_path");
            if(StringUtils.isBlank(path)) {
                return null;
            }

            // When the whole file is read, the label shows just the file name and start_line and
            // end_line are ignored.
            Boolean readEntireFile = getBooleanValue(params, "read_entire_file");
            if(BooleanUtils.isTrue(readEntireFile)){
                return getFileLabel(project, path, maxWidth);
            }

            startLine = getDoubleValue(params, "start_line");
            endLine = getDoubleValue(params, "end_line");
        }

        if(startLine != null && endLine != null){
            JLabel fileLabel = getFileLabel(project, path, maxWidth);
            // If the file name was clipped, shown by a "..." in the text, the range is left out so
            // the row stays within maxWidth. A name that already contains "..." also skips the
            // range.
            if(fileLabel.getText().contains("...")) {
                return fileLabel;
            }
            // For example, startLine 10.0 and endLine 25.7 give "10-25", because intValue
            // truncates.
            String readLine = startLine.intValue() + "-" + endLine.intValue();
            Box box = Box.createHorizontalBox();
            box.add(fileLabel);
            // A 4-pixel gap, scaled for HiDPI, separates the file name from the range.
            box.add(Box.createHorizontalStrut(JBUIScale.scale(4)));
            JLabel readLineLabel = getReadLineLabel(readLine);
            box.add(readLineLabel);
            return box;
        }else{
            return getFileLabel(project, path, maxWidth);
        }
    }

    @Override
    public String getScopeContent(Project project, ToolCallInfo toolCallInfo) {
        if(toolCallInfo.getParameters()==null){
            return null;
        }

        // Unlike getScopeLabel, this method reads only the parameters and never the results.
        Map<String, Object> params = toolCallInfo.getParameters();

        String path = getStringValue(params, "file_path");
        if(StringUtils.isBlank(path)) {
            return null;
        }

        Boolean readEntireFile = getBooleanValue(params, "read_entire_file");
        if(BooleanUtils.isTrue(readEntireFile)){
            return FileUtil.getFileName(path);
        }

        Double startLine = getDoubleValue(params, "start_line");
        Double endLine = getDoubleValue(params, "end_line");

        if(startLine != null && endLine != null){
            String readLine = startLine.intValue() + "-" + endLine.intValue();
            // For example, start_line 1.0 and end_line 40.0 produce the FileUtil.getFileName
            // result followed by " 1-40".
            return FileUtil.getFileName(path) + " " + readLine;
        }else{
            return FileUtil.getFileName(path);
        }
    }

    private JLabel getFileLabel(Project project, String path, int maxWidth){
        JLabel fileLabel = new JLabel();
        fileLabel.setFont(fileLabel.getFont().deriveFont(JBUIScale.scale(12.0f)));
        fileLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        // The font is set before measuring, so the middle clipping to maxWidth uses the 12-point
        // metrics that the label will render with.
        fileLabel.setText(FontUtil.clipStringMiddle(FontUtil.fontMetrics(fileLabel, fileLabel.getFont()), FileUtil.getFileName(path), maxWidth));
        // Sets the hand cursor only; no click handling is attached in this class.
        fileLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return fileLabel;
    }

    private JLabel getReadLineLabel(String lineRange){
        JLabel readLineLabel = new JLabel();
        readLineLabel.setText(lineRange);
        readLineLabel.setFont(readLineLabel.getFont().deriveFont(JBUIScale.scale(12.0f)));
        readLineLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        readLineLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return readLineLabel;
    }

    @Override
    public ToolCountStyleEnum needRenderResultCount() {
        // File reads show no result count.
        return ToolCountStyleEnum.NONE;
    }

    @Override
    public ToolDetailPanel initToolDetailPanel(Project project, ToolPanel toolPanel) {
        // File-read calls have no detail panel.
        return null;
    }
}
