/*
 * Shows the symbols returned by a symbol-search tool call as a clickable list inside a rounded
 * card. The constructor builds the content panel once. Each refreshToolDetailPanel call clears
 * that panel and refills it with a new list, scroll pane and card built from the call's results.
 * Clicking a row opens the symbol's file in an editor, at its line range when one is given. A
 * hover index inherited from the base handler is shared by the cell renderer, the motion listener
 * and the exit listener, so all three agree on which row is highlighted.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.chat.model.LineRange;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.model.tool.SymbolItem;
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

/**
 * search symbol详情
 */
public class SearchSymbolToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(SearchSymbolToolDetailPanel.class);
    private Project project;
    private ToolPanel toolPanel;
    private JPanel contentPanel;
    private JBList<SymbolItem> symbolItemList;
    private RoundRectPanel filePanel;
    private JScrollPane fileScrollPane;

    public SearchSymbolToolDetailPanel(Project project, ToolPanel toolPanel) {
        this.project = project;
        this.toolPanel = toolPanel;
        // The panel is created once here, using the weak-UI flag of this tool's type. Refreshes
        // only empty and refill it, so getComponent keeps returning the same instance.
        this.contentPanel = initContentPanel(toolPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void updateUiTexts() {

    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo toolCallInfo) {
        // Returning before removeAll leaves whatever the last refresh rendered on screen.
        if (toolCallInfo.getResults() == null) {
            return;
        }
        contentPanel.removeAll();

        // Round-trips the results through fastjson, serialising them and parsing the text back as
        // SymbolItem objects, so generic map-shaped entries become typed items.
        List<SymbolItem> symbolItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), SymbolItem.class);
        if (symbolItems.isEmpty()) {
            return;
        }
        DefaultListModel<SymbolItem> listModel = new DefaultListModel<>();
        listModel.addAll(symbolItems);

        symbolItemList = new JBList<>(listModel);
        // With eight visible rows at a fixed 28-pixel height, the list asks its scroll pane for
        // about 224 pixels, and any further items scroll vertically.
        symbolItemList.setVisibleRowCount(8);
        symbolItemList.setOpaque(false);
        symbolItemList.setFixedCellHeight(28);
        symbolItemList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
        symbolItemList.setBorder(BorderFactory.createEmptyBorder());
        symbolItemList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ScrollingUtil.installActions(symbolItemList);
        symbolItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SymbolItem symbolItem = symbolItemList.getSelectedValue();
                if (symbolItem.getStartLine() != null && symbolItem.getEndLine() != null) {
                    EditorUtil.openEditorFile(project, symbolItem.getPath(), new LineRange(symbolItem.getStartLine() - 1, symbolItem.getEndLine() - 1),
                            symbolItemList);
                } else {
                    EditorUtil.openEditorFile(project, symbolItem.getPath(), null, symbolItemList);
                }
                // Clearing the selection stops the clicked row from staying highlighted after the
                // file opens.
                symbolItemList.getSelectionModel().clearSelection();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The value -1 marks that no row is hovered, and the repaint lets the renderer
                // drop the hover highlight once the pointer leaves.
                hoveredIndex.set(-1);
                symbolItemList.revalidate();
                symbolItemList.repaint();
            }
        });
        symbolItemList.addMouseMotionListener(getMouseMotionAdapter(symbolItemList));
        fileScrollPane = new JBScrollPane();
        fileScrollPane.setBorder(BorderFactory.createEmptyBorder());
        fileScrollPane.setViewportView(symbolItemList);
        fileScrollPane.setOpaque(false);
        fileScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        fileScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        filePanel = new RoundRectPanel();
        filePanel.setLayout(new BorderLayout());
        filePanel.add(fileScrollPane, BorderLayout.CENTER);
        contentPanel.add(filePanel);

        // This runs after every component has been added, so the card background also reaches the
        // scroll pane and the list.
        SwingUtil.foreachChildComponent(filePanel, cp -> cp.setBackground(ColorUtil.getChatCardChildBackgroundColor()));
    }
}
