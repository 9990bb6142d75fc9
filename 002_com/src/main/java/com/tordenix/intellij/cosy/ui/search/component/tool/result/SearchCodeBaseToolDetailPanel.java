/*
 * Shows the results of a codebase search tool call as a clickable list of code locations.
 * refreshToolDetailPanel converts the call's results into CodeItem rows, puts them in a scrollable
 * list inside a rounded panel, and wires clicks to open the file at the item's line range. The
 * hoveredIndex inherited from BaseToolCallHandler is shared by the cell renderer, the inherited
 * motion adapter and the exit handler, which together drive row hover highlighting.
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

public class SearchCodeBaseToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {

    private final static Logger log = Logger.getInstance(SearchCodeBaseToolDetailPanel.class);

    private Project project;

    private ToolPanel parentPanel;

    private JBList<CodeItem> codebaseItemList;

    private JPanel contentPanel;

    private RoundRectPanel codeBasePanel;

    private JScrollPane codeBaseScrollPane;



    public SearchCodeBaseToolDetailPanel(Project project, ToolPanel parentPanel) {
        this.project = project;
        this.parentPanel = parentPanel;
        this.contentPanel = initContentPanel(parentPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return this.contentPanel;
    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo toolCallInfo) {
        // When results are absent the previous list stays on screen, because this return comes
        // before removeAll.
        if (toolCallInfo.getResults() == null) {
            return;
        }
        contentPanel.removeAll();
        // Results are serialized to JSON and parsed back as CodeItem, mapping whatever structure
        // they hold onto the CodeItem fields.
        List<CodeItem> codeBaseItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), CodeItem.class);
        // An empty result list leaves the panel cleared with nothing added.
        if (codeBaseItems.isEmpty()) {
            return;
        }

        DefaultListModel<CodeItem> listModel = new DefaultListModel<>();
        listModel.addAll(codeBaseItems);
        codebaseItemList = new JBList<>(listModel);
        // Eight visible rows at a fixed 28-pixel height give a 224-pixel preferred viewport;
        // longer lists scroll vertically.
        codebaseItemList.setVisibleRowCount((int) 8);
        codebaseItemList.setOpaque(false);
        codebaseItemList.setFixedCellHeight(28);
        codebaseItemList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
        codebaseItemList.setBorder(BorderFactory.createEmptyBorder());
        codebaseItemList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ScrollingUtil.installActions(codebaseItemList);
        codebaseItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                CodeItem codeItem = codebaseItemList.getSelectedValue();
                LineRange lineRange = null;
                if (codeItem.getStartLine() != null && codeItem.getEndLine() != null) {
                    lineRange = new LineRange(codeItem.getStartLine() - 1, codeItem.getEndLine() - 1);
                }
                EditorUtil.openEditorFile(project, codeItem.getPath(), lineRange, codebaseItemList);
                // Clearing the selection leaves no row marked after the click, so the next click's
                // getSelectedValue reflects the row just clicked.
                codebaseItemList.getSelectionModel().clearSelection();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The renderer reads this shared index, so the reset stops the last row from
                // staying highlighted after the pointer leaves.
                hoveredIndex.set(-1); // 鼠标移出列表，恢复默认值
                codebaseItemList.revalidate();
                codebaseItemList.repaint();
            }
        });

        codebaseItemList.addMouseMotionListener(this.getMouseMotionAdapter(codebaseItemList));
        codeBaseScrollPane = new JBScrollPane();
        codeBaseScrollPane.setBorder(BorderFactory.createEmptyBorder());
        codeBaseScrollPane.setViewportView(codebaseItemList);
        codeBaseScrollPane.setOpaque(false);
        codeBaseScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is disabled, so rows are limited to the viewport width.
        codeBaseScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        codeBasePanel = new RoundRectPanel();
        codeBasePanel.setLayout(new BorderLayout());
        codeBasePanel.add(codeBaseScrollPane, BorderLayout.CENTER);
        contentPanel.add(codeBasePanel);

        // Children of the rounded panel get the card-child color after they are added, so the
        // scroll pane and the list share one background.
        SwingUtil.foreachChildComponent(codeBasePanel, cp -> cp.setBackground(ColorUtil.getChatCardChildBackgroundColor()));

    }

    @Override
    public void updateUiTexts() {

    }
}
