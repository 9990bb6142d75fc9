/*
 * Shows the entries returned by a directory-listing tool call as a clickable list inside a rounded
 * panel. The constructor makes the content panel once, and each refreshToolDetailPanel call turns
 * the call's result maps into DirItem rows and rebuilds the list and its scroll pane inside it. A
 * click resolves the row's path in the local file system. A directory is then revealed in the
 * Project tool window, and a regular file is opened in an editor. Hover state sits in the
 * inherited hoveredIndex, which the cell renderer, the inherited motion adapter and the exit
 * handler all share.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.model.tool.DirItem;
import com.tordenix.intellij.cosy.ui.search.renderer.ToolResultListCellRender;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.ide.projectView.ProjectView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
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

public class ListDirToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(ListDirToolDetailPanel.class);

    private Project project;

    private ToolPanel parentPanel;

    private JPanel contentPanel;

    /**
     * Rebuilt on each refresh that has results and null before the first one, which is why
     * updateUiTexts checks it for null.
     */
    private JBList<DirItem> dirItemList;

    private RoundRectPanel dirPanel;

    private JScrollPane dirScrollPane;


    /**
     * Only the constructor creates the content panel, using the parent tool type's isWeekUi flag.
     * Later refreshes only replace its children.
     */
    public ListDirToolDetailPanel(Project project, ToolPanel parentPanel) {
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
        // When there are no results yet, the current contents stay as they are.
        if (toolCallInfo.getResults() == null) {
            return;
        }

        // The panel is cleared first, so an empty result list leaves it blank. The JSON round trip
        // below converts the raw result maps into DirItem objects.
        contentPanel.removeAll();
        List<DirItem> dirItems = JSONObject.parseArray(JSONObject.toJSONString(toolCallInfo.getResults()), DirItem.class);
        if (dirItems.isEmpty()) {
            return;
        }
        DefaultListModel<DirItem> listModel = new DefaultListModel<>();
        listModel.addAll(dirItems);
        dirItemList = new JBList<>(listModel);
        // With 28-pixel rows, eight visible rows give a viewport of about 224 pixels. Longer
        // listings scroll.
        dirItemList.setVisibleRowCount(8);
        dirItemList.setOpaque(false);
        dirItemList.setFixedCellHeight(28);
        // The renderer gets the same hoveredIndex that the listeners below reset and update.
        dirItemList.setCellRenderer(new ToolResultListCellRender(project, getComponent(), hoveredIndex));
        dirItemList.setBorder(BorderFactory.createEmptyBorder());
        dirItemList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ScrollingUtil.installActions(dirItemList);

        dirItemList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The row comes from the click point, not from the selection. locationToIndex
                // returns -1 only when the list is empty, and this check skips that case.
                int index = dirItemList.locationToIndex(e.getPoint());
                if (index >= 0) {
                    DirItem dirItem = listModel.getElementAt(index);
                    // A path that does not resolve to a local file opens nothing, but the
                    // selection is still cleared below.
                    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(dirItem.getPath());
                    if (file != null) {
                        if (file.isDirectory()) {
                            // A hidden Project tool window is shown first, so the select call that
                            // follows lands in a visible tree.
                            ToolWindow projectToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Project");
                            if (projectToolWindow != null && !projectToolWindow.isVisible()) {
                                projectToolWindow.show(null);
                            }
                            // Passing true asks the project view to take focus as well as select
                            // the directory.
                            ProjectView.getInstance(project).select(file, file, true);
                        } else {
                            // A regular file opens in an editor tab and takes focus.
                            FileEditorManager.getInstance(project).openFile(file, true);
                        }
                    }
                }
                // Clearing the selection on every click, whether or not anything opened, means no
                // row stays marked after the click.
                dirItemList.getSelectionModel().clearSelection();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Resetting to -1 and repainting stops any row from looking hovered once the
                // pointer has left the list.
                hoveredIndex.set(-1);
                dirItemList.revalidate();
                dirItemList.repaint();
            }
        });

        dirItemList.addMouseMotionListener(getMouseMotionAdapter(dirItemList));
        dirScrollPane = new JBScrollPane();
        dirScrollPane.setBorder(BorderFactory.createEmptyBorder());
        dirScrollPane.setViewportView(dirItemList);
        dirScrollPane.setOpaque(false);

        dirScrollPane.setVerticalScrollBarPolicy(JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        dirScrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        dirPanel = new RoundRectPanel();
        dirPanel.setLayout(new BorderLayout());
        dirPanel.add(dirScrollPane, BorderLayout.CENTER);
        contentPanel.add(dirPanel);

        // Gives the components under the rounded panel the chat card child background to match the
        // surrounding card.
        SwingUtil.foreachChildComponent(dirPanel, (cp) -> {
            cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        });
    }

    @Override
    public void updateUiTexts() {
        // A repaint is enough because the renderer redraws each row's text. The null check covers
        // calls made before any results have arrived.
        if (null != dirItemList) {
            dirItemList.repaint();
        }
    }
}
