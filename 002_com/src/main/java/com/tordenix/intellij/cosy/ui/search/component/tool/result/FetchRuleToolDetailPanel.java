/*
 * Lists the rules returned by a rule-fetching tool call and opens a rule's file when its row is
 * clicked. Each refresh converts all results into RuleItem objects. If there are any, it replaces
 * the content with a hover-aware list inside a scroll pane and a rounded panel. Hover state lives
 * in the inherited hoveredIndex: the base motion adapter sets it, mouseExited resets it and the
 * renderer reads it. When results are empty, the content from before is left in place.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.model.tool.RuleItem;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class FetchRuleToolDetailPanel  extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(FetchRuleToolDetailPanel.class);

    private final Project project;
    private final JPanel contentPanel;

    public FetchRuleToolDetailPanel(Project project, ToolPanel parentPanel) {
        this.project = project;
        this.contentPanel = initContentPanel(parentPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo toolCallInfo) {
        if (toolCallInfo.getResults() != null) {
            // The JSON round trip converts the raw result objects into typed RuleItem instances.
            List<RuleItem> symbolItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), RuleItem.class);
            if(CollectionUtils.isNotEmpty(symbolItems)) {
                // The panel is cleared only once there is something to show.
                contentPanel.removeAll();

                DefaultListModel<RuleItem> listModel = new DefaultListModel<>();
                listModel.addAll(symbolItems);
                JBList<RuleItem> ruleItemList = new JBList<>(listModel);
                // With a fixed cell height, the preferred viewport height is 8 × 28 = 224 pixels;
                // longer lists scroll.
                ruleItemList.setVisibleRowCount(8);
                ruleItemList.setFixedCellHeight(28);
                // The renderer gets the same hoveredIndex that the motion adapter and mouseExited
                // update.
                ruleItemList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
                ruleItemList.setBorder(BorderFactory.createEmptyBorder());
                ruleItemList.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));

                ScrollingUtil.installActions(ruleItemList);
                ruleItemList.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Reads the row selected by the press of this click. The selection is
                        // cleared at the end so the list keeps no highlighted row.
                        RuleItem ruleItem = ruleItemList.getSelectedValue();
                        // A rule without metadata or a file path is only logged; nothing is
                        // opened.
                        if (null == ruleItem.getMetadata() || StringUtils.isEmpty(ruleItem.getMetadata().getFilePath())){
                            log.warn("filePath is empty, ruleItem: " + ruleItem);
                        }else {
                            // Passing a null line range opens the file without selecting a
                            // specific range.
                            EditorUtil.openEditorFile(project, ruleItem.getMetadata().getFilePath(), null, ruleItemList);
                        }
                        ruleItemList.getSelectionModel().clearSelection();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        // Leaving the list resets hover, so no row stays highlighted.
                        hoveredIndex.set(-1);
                        ruleItemList.revalidate();
                        ruleItemList.repaint();
                    }
                });

                ruleItemList.addMouseMotionListener(getMouseMotionAdapter(ruleItemList));

                JScrollPane ruleScrollPane = new JBScrollPane(ruleItemList);
                ruleScrollPane.setBorder(BorderFactory.createEmptyBorder());
                ruleScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                ruleScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                JPanel rulePanel = new RoundRectPanel(new BorderLayout());
                rulePanel.add(ruleScrollPane, BorderLayout.CENTER);
                contentPanel.add(rulePanel);

                // Runs after the panel tree is assembled, so the list, scroll pane and viewport
                // all take the chat-card child background.
                SwingUtil.foreachChildComponent(rulePanel, cp -> cp.setBackground(ColorUtil.getChatCardChildBackgroundColor()));
            }

        }
    }

    @Override
    public void updateUiTexts() {

    }
}
