/*
 * Lists the problems returned by a tool call and jumps to each problem's location in the editor.
 * Each refresh clears the content whenever results exist. It then converts them into ProblemItem
 * objects and, if there are any, builds a hover-aware list in a scroll pane inside a rounded
 * panel. A click turns the problem's start and end lines into a zero-based LineRange and opens the
 * file. Hover tracking shares the inherited hoveredIndex with the renderer and the base motion
 * adapter.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.model.LineRange;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.tool.model.ProblemPosition;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.model.tool.ProblemItem;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GetProblemsToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(GetProblemsToolDetailPanel.class);
    private Project project;
    private ToolPanel parentPanel;
    private JPanel contentPanel;

    public GetProblemsToolDetailPanel(Project project, ToolPanel parentPanel) {
        this.project = project;
        this.parentPanel = parentPanel;
        this.contentPanel = initContentPanel(parentPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getResults() != null) {
            // Clearing happens before parsing, so an empty result list leaves an empty panel
            // rather than earlier contents.
            contentPanel.removeAll();

            List<ProblemItem> problemItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), ProblemItem.class);
            // When there are no problems, the panel stays cleared and nothing is added.
            if(problemItems.isEmpty()) {
                return;
            }

            DefaultListModel<ProblemItem> listModel = new DefaultListModel<>();
            listModel.addAll(problemItems);
            JBList<ProblemItem> problemItemList = new JBList<>(listModel);
            // The viewport shows up to 8 rows of 28 pixels, about 224 pixels, before scrolling.
            problemItemList.setVisibleRowCount(8);
            // Non-opaque, so the list does not fill its own background and the content behind it
            // shows between rows.
            problemItemList.setOpaque(false);
            problemItemList.setFixedCellHeight(28);
            problemItemList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
            problemItemList.setBorder(BorderFactory.createEmptyBorder());
            problemItemList.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

            ScrollingUtil.installActions(problemItemList);
            problemItemList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    ProblemItem problemItem = problemItemList.getSelectedValue();
                    LineRange lineRange = null;
                    if (problemItem.getRange() != null) {
                        ProblemPosition startPosition = problemItem.getRange().getStart();
                        ProblemPosition endPosition = problemItem.getRange().getEnd();
                        if (startPosition != null && endPosition != null) {
                            lineRange = new LineRange(startPosition.getLine() - 1, endPosition.getLine() - 1);
                        }
                    }
                    EditorUtil.openEditorFile(project, problemItem.getPath(), lineRange, problemItemList);
                    // Clearing the selection leaves no row highlighted after the jump.
                    problemItemList.getSelectionModel().clearSelection();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // Leaving the list resets hover so the renderer stops highlighting the last
                    // row.
                    hoveredIndex.set(-1);
                    problemItemList.revalidate();
                    problemItemList.repaint();
                }
            });

            problemItemList.addMouseMotionListener(getMouseMotionAdapter(problemItemList));

            JBScrollPane problemScrollPane = new JBScrollPane();
            problemScrollPane.setBorder(BorderFactory.createEmptyBorder());
            // The list is attached as the viewport view after the pane is created; the pane is
            // also non-opaque, like the list.
            problemScrollPane.setViewportView(problemItemList);
            problemScrollPane.setOpaque(false);
            problemScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            problemScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            RoundRectPanel problemPanel = new RoundRectPanel();
            problemPanel.setLayout(new BorderLayout());
            problemPanel.add(problemScrollPane, BorderLayout.CENTER);
            contentPanel.add(problemPanel);

            // Applied after assembly, so every nested component takes the chat-card child
            // background.
            SwingUtil.foreachChildComponent(problemPanel, cp -> cp.setBackground(ColorUtil.getChatCardChildBackgroundColor()));
        }
    }

    @Override
    public void updateUiTexts() {

    }
}
