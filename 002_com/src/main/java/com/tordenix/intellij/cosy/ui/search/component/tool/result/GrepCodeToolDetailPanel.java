/*
 * Shows the results of a code-search tool call as a clickable list inside a rounded panel. The
 * constructor builds the content panel once, getComponent hands it out, and each
 * refreshToolDetailPanel call refills it. A refresh turns the call's result maps into CodeItem
 * rows and wraps them in a scroll pane. Clicking a row opens that item's file through EditorUtil,
 * with its line range when one is known. Hover state lives in the inherited hoveredIndex, which is
 * shared by the cell renderer, the inherited motion adapter and the exit handler.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.model.LineRange;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.model.tool.CodeItem;
import com.tordenix.intellij.cosy.ui.search.renderer.ToolResultListCellRender;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GrepCodeToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(GrepCodeToolDetailPanel.class);

    private Project project;

    private ToolPanel parentPanel;

    private JPanel contentPanel;

    /**
     * Replaced by a new list on every refresh that has results, and null before the first one.
     */
    private JBList<CodeItem> codeItemList;

    private RoundRectPanel codePanel;

    private JScrollPane codeScrollPane;


    /**
     * The content panel is created only here, styled by the parent tool type's isWeekUi flag, so
     * later refreshes only swap its children.
     */
    public GrepCodeToolDetailPanel(Project project, ToolPanel parentPanel) {
        this.project = project;
        this.parentPanel = parentPanel;
        contentPanel = initContentPanel(parentPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo toolCallInfo) {
        // A call with no results yet leaves whatever the panel already shows untouched.
        if (toolCallInfo.getResults() == null) {
            return;
        }

        // Old rows are removed before parsing, so a result list that parses to empty leaves the
        // panel blank rather than stale.
        contentPanel.removeAll();
        // Writing the results to JSON and reading them back turns the untyped result maps into
        // CodeItem objects.
        List<CodeItem> codeItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), CodeItem.class);
        if (codeItems.isEmpty()) {
            return;
        }
        DefaultListModel<CodeItem> listModel = new DefaultListModel<>();
        listModel.addAll(codeItems);
        codeItemList = new JBList<>(listModel);
        // Eight rows at the fixed 28-pixel height give a viewport of about 224 pixels, and any
        // further rows scroll.
        codeItemList.setVisibleRowCount(8);
        codeItemList.setOpaque(false);
        codeItemList.setFixedCellHeight(28);
        // The renderer receives the same hoveredIndex that the mouse listeners below update, which
        // is how hover changes reach the drawn rows.
        codeItemList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
        codeItemList.setBorder(BorderFactory.createEmptyBorder());
        codeItemList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ScrollingUtil.installActions(codeItemList);

        codeItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CodeItem codeItem = codeItemList.getSelectedValue();
                LineRange lineRange = null;
                if (codeItem.getStartLine() != null && codeItem.getEndLine() != null) {
                    lineRange = new LineRange(codeItem.getStartLine() - 1, codeItem.getEndLine() - 1);
                }
                EditorUtil.openEditorFile(project, codeItem.getPath(), lineRange, codeItemList);
                // Clearing the selection leaves no row marked as selected once the click has been
                // handled.
                codeItemList.getSelectionModel().clearSelection();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Resetting to -1 and repainting leaves no row drawn as hovered after the pointer
                // leaves the list.
                hoveredIndex.set(-1);
                codeItemList.revalidate();
                codeItemList.repaint();
            }
        });

        codeItemList.addMouseMotionListener(getMouseMotionAdapter(codeItemList));
        codeScrollPane = new JBScrollPane();
        codeScrollPane.setBorder(BorderFactory.createEmptyBorder());
        codeScrollPane.setViewportView(codeItemList);
        codeScrollPane.setOpaque(false);

        codeScrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        codeScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        codePanel = new RoundRectPanel();
        codePanel.setLayout(new BorderLayout());
        codePanel.add(codeScrollPane, BorderLayout.CENTER);
        contentPanel.add(codePanel);

        // Applies the chat card child background to the components under the rounded panel so the
        // list matches the surrounding card.
        SwingUtil.foreachChildComponent(codePanel, (cp) -> {
            cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        });
    }

    @Override
    public void updateUiTexts() {

    }
}
