/*
 * Shows the results of a file search tool call as a clickable list of files.
 * refreshToolDetailPanel converts the call's results into FileItem rows, puts them in a scrollable
 * list inside a rounded panel, and opens the clicked file in the editor. The hoveredIndex
 * inherited from BaseToolCallHandler is shared by the cell renderer, the inherited motion adapter
 * and the exit handler to highlight the row under the pointer.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.model.tool.FileItem;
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

public class SearchFileToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {

    private final static Logger log = Logger.getInstance(SearchFileToolDetailPanel.class);
    private Project project;
    private ToolPanel parentPanel;

    private JPanel contentPanel;

    private JBList<FileItem> fileItemList;

    private RoundRectPanel filePanel;

    private JScrollPane fileScrollPane;

    public SearchFileToolDetailPanel(Project project, ToolPanel parentPanel) {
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
        // With null results the old list remains, since the return happens before removeAll.
        if (toolCallInfo.getResults() == null) {
            return;
        }
        contentPanel.removeAll();
        // Results are serialized to JSON and parsed back as FileItem, so any shape whose fields
        // match FileItem is accepted.
        List<FileItem> fileItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), FileItem.class);
        // An empty list leaves the panel cleared with nothing added.
        if(fileItems.isEmpty()) {
            return;
        }

        DefaultListModel<FileItem> listModel = new DefaultListModel<>();
        listModel.addAll(fileItems);
        fileItemList = new JBList<>(listModel);
        // Eight visible 28-pixel rows give a 224-pixel preferred viewport; longer lists scroll
        // vertically.
        fileItemList.setVisibleRowCount((int) 8);
        fileItemList.setOpaque(false);
        fileItemList.setFixedCellHeight(28);
        fileItemList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
        fileItemList.setBorder(BorderFactory.createEmptyBorder());
        fileItemList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ScrollingUtil.installActions(fileItemList);
        fileItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                FileItem fileItem = fileItemList.getSelectedValue();
                // The file opens without a line range, so no particular lines are targeted.
                EditorUtil.openEditorFile(project, fileItem.getPath(), null, fileItemList);
                // Clearing the selection keeps no row marked, so the next click reads the newly
                // clicked row.
                fileItemList.getSelectionModel().clearSelection();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Resetting the shared index makes the renderer drop the hover highlight once the
                // pointer leaves the list.
                hoveredIndex.set(-1); // 鼠标移出列表，恢复默认值
                fileItemList.revalidate();
                fileItemList.repaint();
            }
        });
        fileItemList.addMouseMotionListener(this.getMouseMotionAdapter(fileItemList));
        fileScrollPane = new JBScrollPane();
        fileScrollPane.setBorder(BorderFactory.createEmptyBorder());
        fileScrollPane.setViewportView(fileItemList);
        fileScrollPane.setOpaque(false);
        fileScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        fileScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        filePanel = new RoundRectPanel();
        filePanel.setLayout(new BorderLayout());
        filePanel.add(fileScrollPane, BorderLayout.CENTER);
        contentPanel.add(filePanel);

        // All children of the rounded panel get the card-child color once they are added, giving
        // the scroll pane and the list one background.
        SwingUtil.foreachChildComponent(filePanel, cp -> cp.setBackground(ColorUtil.getChatCardChildBackgroundColor()));
    }

    @Override
    public void updateUiTexts() {

    }
}
