/*
 * Shows the results of a web-search tool call as a clickable list of links inside a rounded card.
 * The content panel is built once with the weak-UI flag set to true. Each refreshToolDetailPanel
 * call clears that panel and rebuilds the list, scroll pane and card from the call's results.
 * Clicking a row opens its link in the system browser. The hover index from the base handler is
 * shared by the renderer, the motion listener and the exit listener.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.model.tool.WebItem;
import com.tordenix.intellij.cosy.ui.search.renderer.ToolResultListCellRender;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.ide.BrowserUtil;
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

import org.apache.commons.lang3.StringUtils;

/**
 * web搜索详情
 */
public class SearchWebToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(SearchWebToolDetailPanel.class);
    private Project project;
    private ToolPanel toolPanel;
    private JPanel contentPanel;
    private JBList<WebItem> webList;
    private RoundRectPanel webPanel;
    private JScrollPane webScrollPane;

    public SearchWebToolDetailPanel(Project project, ToolPanel toolPanel) {
        this.project = project;
        this.toolPanel = toolPanel;
        // Unlike the symbol panel, this panel fixes the weak-UI flag instead of reading it from
        // the tool type.
        this.contentPanel = initContentPanel(true);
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
        // Null results leave the previous list in place, because the return comes before
        // removeAll.
        if (toolCallInfo.getResults() == null) {
            return;
        }
        contentPanel.removeAll();

        // The fastjson round trip turns whatever objects the results hold into WebItem instances.
        List<WebItem> webItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), WebItem.class);
        if (webItems.isEmpty()) {
            return;
        }
        DefaultListModel<WebItem> listModel = new DefaultListModel<>();
        listModel.addAll(webItems);

        webList = new JBList<>(listModel);
        webList.setVisibleRowCount(8);
        webList.setOpaque(false);
        webList.setFixedCellHeight(28);
        webList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
        webList.setBorder(BorderFactory.createEmptyBorder());
        webList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ScrollingUtil.installActions(webList);
        webList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                WebItem webItem = webList.getSelectedValue();
                // Blank links are ignored, and a link is trimmed so surrounding whitespace does
                // not reach the browser call.
                if (StringUtils.isNotBlank(webItem.getLink())) {
                    try {
                        BrowserUtil.browse(webItem.getLink().trim());
                    } catch (Exception ex) {
                        // A failing browse is logged as a warning instead of escaping from the
                        // Swing click handler.
                        log.warn("browse url error", ex);
                    }
                }
                // The selection is cleared after every click, whether or not a link opened, so no
                // row stays highlighted.
                webList.getSelectionModel().clearSelection();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // The value -1 means no row is hovered, and revalidate plus repaint make the
                // renderer remove the highlight.
                hoveredIndex.set(-1);
                webList.revalidate();
                webList.repaint();
            }
        });
        webList.addMouseMotionListener(getMouseMotionAdapter(webList));
        webScrollPane = new JBScrollPane();
        webScrollPane.setBorder(BorderFactory.createEmptyBorder());
        webScrollPane.setViewportView(webList);
        webScrollPane.setOpaque(false);
        webScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        webScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        webPanel = new RoundRectPanel();
        webPanel.setLayout(new BorderLayout());
        webPanel.add(webScrollPane, BorderLayout.CENTER);
        contentPanel.add(webPanel);

        // Colouring runs last, so the card's scroll pane and list, added above, receive the
        // background too.
        SwingUtil.foreachChildComponent(webPanel, cp -> cp.setBackground(ColorUtil.getChatCardChildBackgroundColor()));
    }
}
