package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.component.tree.CustomTreeNode;
import com.tordenix.intellij.cosy.ui.search.component.tree.TreeBuilder;
import com.tordenix.intellij.qoder.ui.search.enums.TodoTreeUsageEnum;
import com.tordenix.intellij.qoder.ui.search.enums.TodoViewItemStatusEnum;
import com.tordenix.intellij.qoder.ui.search.enums.TodoViewStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskItem;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

public class TodoViewPanel extends JPanel {
    private final Project project;
    private final JPanel titlePanel;
    private final JLabel titleLabel;
    /**
     * Shows the content of the in-progress task next to the title, trimmed to the free width; it
     * is hidden while every item is pending and once the list is finished.
     */
    private final JLabel currentLabel;
    /**
     * Shows a progress count such as "2/5" while running, or the per-status summary text once
     * finished.
     */
    private final JLabel summaryLabel;
    /**
     * Holds the tree; it starts collapsed and is toggled by clicks on the title row.
     */
    @Getter
    private final JScrollPane scrollPane;

    /**
     * Replaced whenever reloadTaskTree receives a non-empty list, and the scroll pane's view is
     * swapped to the new tree.
     */
    private JTree tree;

    /**
     * Phase of the list; once it is FINISHED, summaryTask calls return early.
     */
    private TodoViewStatusEnum statusEnum;

    // row under the mouse pointer, shared by all todo trees; -1 when none
    private static int index = -1;

    /**
     * Last in-progress item seen by reloadTaskTree; the resize listener re-trims its content, and
     * while it is null the resize does nothing.
     */
    private TaskItem currentTaskItem;

    public TodoViewPanel(Project project, String taskTreeJson) {
        this.project = project;
        this.setLayout(new BorderLayout());
        this.setBorder(JBUI.Borders.empty(0, 12, 4, 12));
        this.statusEnum = TodoViewStatusEnum.TODO;
        this.currentTaskItem = null;

        // Both the rounded content panel and the title panel replace any colour passed to
        // setBackground with the editor background, so the foreachChildComponent pass below and
        // any later call cannot change it.
        JPanel contentPanel = new RoundRectPanel(new BorderLayout()) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };

        this.titlePanel = new JPanel(new BorderLayout()) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };

        this.titlePanel.setBorder(JBUI.Borders.empty(0, 12));
        // Only the 32-pixel height takes effect here, because BorderLayout.NORTH stretches the row
        // across the full width.
        this.titlePanel.setPreferredSize(new Dimension(-1, 32));

        this.titleLabel = new JLabel("To-dos", QoderIcons.ArrowrightEmptyGreyIcon, SwingConstants.LEADING);
        this.currentLabel = new JLabel("");
        this.summaryLabel = new JLabel("1 / 1");

        this.summaryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        Font originalFont = this.summaryLabel.getFont();
        Font smallerFont = originalFont.deriveFont(12f);
        this.summaryLabel.setFont(smallerFont);

        Box leftBox = Box.createHorizontalBox();
        leftBox.add(this.titleLabel);
        leftBox.add(Box.createHorizontalStrut(8));
        leftBox.add(this.currentLabel);

        Box rightBox = Box.createHorizontalBox();
        rightBox.add(this.summaryLabel);

        titlePanel.add(leftBox, BorderLayout.WEST);
        titlePanel.add(rightBox, BorderLayout.EAST);

        // Re-trims the current task text whenever the title row is resized, so it keeps fitting
        // between the title and the count.
        titlePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (currentLabel.isVisible()) {
                    // Free width is what is left after the title and count labels, minus 40 pixels
                    // of padding; for example, a 400-wide row with a 90-wide title and a 50-wide
                    // count leaves 220.
                    int maxLength = titlePanel.getWidth() - titleLabel.getWidth() - summaryLabel.getWidth() - 40;
                    if (null != currentTaskItem) {
                        currentLabel.setText(FontUtil.getStringAdaptiveWidth(currentLabel,
                                currentTaskItem.getContent(), maxLength, false));
                        titlePanel.revalidate();
                        titlePanel.repaint();
                    }
                }
            }
        });

        // The panel's own tree is built from the initial JSON with the VIEW_PANEL layout.
        tree = constructTaskTree(taskTreeJson, TodoTreeUsageEnum.VIEW_PANEL);

        scrollPane = constructTaskTreeScrollPanel(tree);

        contentPanel.add(titlePanel, BorderLayout.NORTH);
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        this.add(contentPanel, BorderLayout.CENTER);

        // Gives every descendant the editor background, then makes the title panel and the scroll
        // pane parts transparent so the content panel's background shows through them.
        SwingUtil.foreachChildComponent(contentPanel,
                (cp) -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
        titlePanel.setOpaque(false);
        SwingUtil.foreachChildComponent(scrollPane, (cp) -> ((JComponent) cp).setOpaque(false));

        // Every child of the title row (title, current task and count) toggles the tree on click
        // by flipping the scroll pane's visibility and swapping the arrow icon; listeners attach
        // only to the children present at this point.
        SwingUtil.foreachChildComponent(titlePanel, (cp) -> {
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (TodoViewPanel.this.scrollPane.isVisible()) {
                        TodoViewPanel.this.titleLabel.setIcon(QoderIcons.ArrowrightEmptyGreyIcon);
                        TodoViewPanel.this.scrollPane.setVisible(false);
                    } else {
                        TodoViewPanel.this.titleLabel.setIcon(QoderIcons.ArrowdownEmptyGreyIcon);
                        TodoViewPanel.this.scrollPane.setVisible(true);
                    }
                    // The whole panel is revalidated because hiding or showing the scroll pane
                    // changes its preferred height.
                    TodoViewPanel.this.revalidate();
                    TodoViewPanel.this.repaint();
                }
            });
        });

        // Starts collapsed, matching the right-arrow icon given to the title label.
        this.scrollPane.setVisible(false);
    }

    /**
     * Cell component for one tree row; the renderer creates a fresh one on every call and fills it
     * through setData.
     */
    public static class TodoItemPanel extends RoundRectPanel {
        @Getter
        private final JLabel itemLabel;

        public TodoItemPanel() {
            super(new BorderLayout(), 8);
            this.setBorder(JBUI.Borders.empty(0, 2));
            this.itemLabel = new JLabel();
            this.add(itemLabel, BorderLayout.CENTER);
        }

        /**
         * Colours the row by hover state and sets the icon, text and text colour from the node's
         * status id; if the id maps to no known status, the fresh label keeps empty text and no
         * icon.
         */
        private void setData(CustomTreeNode value, boolean isHovered, TodoTreeUsageEnum todoTreeUsageEnum) {
            itemLabel.setForeground(ColorUtil.getTextForegroundColor());
            itemLabel.setBackground(ColorUtil.getEditorBackgroundColor());

            if (isHovered) {
                SwingUtil.foreachChildComponent(this,
                        (cp) -> cp.setBackground(ColorUtil.getToolWindowBackgroundColor()));
            } else {
                SwingUtil.foreachChildComponent(this,
                        (cp) -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
            }

            TodoViewItemStatusEnum itemStatusEnum = TodoViewItemStatusEnum.getById(value.getTreeNode().getStatus());

            if (null != itemStatusEnum) {
                // In the ADD_TASK_TOOL usage every item shows the pending icon whatever its
                // status; other usages show the icon of the item's own status.
                itemLabel.setIcon(TodoTreeUsageEnum.ADD_TASK_TOOL == todoTreeUsageEnum ?
                        TodoViewItemStatusEnum.PENDING.getIcon() : itemStatusEnum.getIcon());
                // Cancelled items render as HTML with a line-through and dimmed colour, error and
                // complete items are dimmed without the strike, and every other status uses the
                // normal text colour.
                if (TodoViewItemStatusEnum.CANCELLED == itemStatusEnum) {
                    itemLabel.setText("<html><body style='text-decoration: line-through;'>"
                            + value.getTreeNode().getContent() + "</body></html>");
                    itemLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                } else if (TodoViewItemStatusEnum.ERROR == itemStatusEnum
                        || TodoViewItemStatusEnum.COMPLETE == itemStatusEnum) {
                    itemLabel.setText(value.getTreeNode().getContent());
                    itemLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                } else {
                    itemLabel.setText(value.getTreeNode().getContent());
                    itemLabel.setForeground(ColorUtil.getTextForegroundColor());
                }
            }
        }

        @Override
        public AccessibleContext getAccessibleContext() {
            return super.getAccessibleContext();
        }
    }

    /**
     * Wraps a tree in a scroll pane whose preferred height follows the row count within bounds;
     * with a null tree the viewport stays empty and the default preferred size applies.
     */
    public static @NotNull JScrollPane constructTaskTreeScrollPanel(JTree tree) {
        JScrollPane scrollPane = new JBScrollPane() {
            @Override
            public Dimension getPreferredSize() {
                if (getViewport().getView() instanceof JTree) {
                    JTree tree = (JTree) getViewport().getView();
                    int rowCount = tree.getRowCount();
                    int rowHeight = tree.getRowHeight();
                    int margin = 10;
                    // Height is rows times row height plus 10 pixels above and below, kept between
                    // one row and 240 pixels; for example, 5 rows of 28 give 160, 12 rows give 356
                    // and are capped to 240, and 0 rows get the one-row minimum of 48.
                    int totalHeight = rowCount * rowHeight + margin + margin;
                    int minHeight = rowHeight + margin + margin;
                    int maxHeight = 240;
                    int finalHeight = Math.max(minHeight, Math.min(totalHeight, maxHeight));

                    Dimension superPrefSize = super.getPreferredSize();
                    return new Dimension(superPrefSize.width, finalHeight);
                }
                return super.getPreferredSize();
            }
        };

        if (tree != null) {
            scrollPane.setViewportView(tree);
        }

        // A 1-pixel line on the top edge only separates the list from the title row.
        scrollPane.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 1, 0, 0, 0));
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Simple scroll mode repaints the whole visible view on each scroll instead of copying
        // pixels.
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        scrollPane.setViewportBorder(JBUI.Borders.empty(8, 6));

        return scrollPane;
    }

    /**
     * Entry point for callers outside the panel: it parses the JSON into a tree with the given
     * usage and then wraps that tree in a scroll pane.
     */
    public static @NotNull JScrollPane constructTaskTreeScrollPanel(String taskTreeJson, TodoTreeUsageEnum todoTreeUsageEnum) {
        JTree taskTree = constructTaskTree(taskTreeJson, todoTreeUsageEnum);
        return constructTaskTreeScrollPanel(taskTree);
    }

    @SuppressWarnings("DataFlowIssue")
    private static @NotNull JTree constructTaskTree(String taskTreeJson, TodoTreeUsageEnum todoTreeUsageEnum) {
        // Parses the JSON into the task hierarchy and wraps its root in a CustomTreeNode before
        // the shared tree setup.
        CustomTreeNode rootData = new CustomTreeNode(TreeBuilder.buildTreeFromJson(taskTreeJson));

        JTree tree = constructTaskTree(rootData, todoTreeUsageEnum);

        return tree;
    }

    /**
     * Instance variant used on reload; it builds from a task list and always uses the VIEW_PANEL
     * layout.
     */
    private @NotNull JTree constructTaskTree(List<TaskItem> todoList) {
        CustomTreeNode rootData = new CustomTreeNode(TreeBuilder.buildTreeFromList(todoList));

        JTree tree = constructTaskTree(rootData, TodoTreeUsageEnum.VIEW_PANEL);

        return tree;
    }

    @SuppressWarnings("DataFlowIssue")
    private static @NotNull JTree constructTaskTree(CustomTreeNode rootData, TodoTreeUsageEnum todoTreeUsageEnum) {
        JTree tree = new Tree() {
            @Override
            public Dimension getPreferredSize() {
                // Caps the preferred height at row count times row height, so the tree never asks
                // for more height than its rows; the scroll pane's sizing adds the margins.
                Dimension size = super.getPreferredSize();
                int totalRowHeight = super.getRowCount() * super.getRowHeight();
                if (size.height > totalRowHeight) {
                    size.height = totalRowHeight;
                }
                return size;
            }
        };

        tree.setModel(new DefaultTreeModel(rootData));
        tree.setUI(getTodoViewTreeUI(todoTreeUsageEnum));

        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                          boolean leaf, int row, boolean hasFocus) {
                TodoItemPanel todoItemPanel = new TodoItemPanel();
                if (value instanceof CustomTreeNode) {
                    todoItemPanel.setData((CustomTreeNode) value, index == row, todoTreeUsageEnum);
                }
                return todoItemPanel;
            }
        });

        tree.setRootVisible(false);
        // The fixed 28-pixel row height is what the hover arithmetic below and the scroll pane
        // height formula both rely on.
        tree.setRowHeight(28);
        tree.setAutoscrolls(true);
        tree.setBackground(ColorUtil.getEditorBackgroundColor());
        tree.setBorder(JBUI.Borders.empty());

        // Turns the pointer y into a row by dividing by the single row height; for example, y = 65
        // with no top inset gives row 2, and a position past the last row gives -1. It repaints
        // only when the row changes.
        tree.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Point point = e.getPoint();

                int newIndex = -1;
                Insets insets = tree.getInsets();
                int adjustedY = point.y - insets.top;
                int rowHeight = tree.getRowHeight();

                if (adjustedY >= 0 && rowHeight > 0) {
                    int calculatedIndex = adjustedY / rowHeight;
                    if (calculatedIndex < tree.getRowCount()) {
                        newIndex = calculatedIndex;
                    }
                }

                if (newIndex != index) {
                    index = newIndex;
                    tree.repaint();
                }
            }
        });

        // Leaving the tree clears the hover row, and any click clears the selection so no row
        // stays selected.
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                index = -1;
                tree.repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                tree.getSelectionModel().clearSelection();
            }
        });

        // getRowCount is read again on every pass, so rows added by expanding a node are reached
        // later in the same loop and the whole hierarchy opens.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }

        return tree;
    }

    /**
     * Tree UI that draws a flat list, with no expand handles or connecting lines, when every
     * top-level node is a leaf; otherwise it draws the standard tree with extra left indent.
     */
    @SuppressWarnings({"checkstyle:InnerTypeLast", "checkstyle:OneTopLevelClass"})
    private static @NotNull BasicTreeUI getTodoViewTreeUI(TodoTreeUsageEnum todoTreeUsageEnum) {
        BasicTreeUI ui = new BasicTreeUI() {
            // True only when the root has at least one child and all of them are leaves; an empty
            // root gives false and keeps the default painting. It is recomputed on every paint
            // call.
            private boolean areAllFirstLevelNodesLeaves() {
                TreeModel model = this.tree.getModel();
                Object root = model.getRoot();
                int childCount = model.getChildCount(root);

                for (int i = 0; i < childCount; i++) {
                    Object child = model.getChild(root, i);
                    if (!model.isLeaf(child)) {
                        return false;
                    }
                }
                return childCount > 0;
            }

            @Override
            protected boolean shouldPaintExpandControl(
                    TreePath path, int row,
                    boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {

                // In flat mode no handle is drawn; otherwise only non-leaf rows get one.
                if (areAllFirstLevelNodesLeaves()) {
                    return false;
                }
                return !isLeaf;
            }

            @Override
            protected void paintExpandControl(
                    Graphics g, Rectangle clipBounds,
                    Insets insets, Rectangle bounds,
                    TreePath path, int row,
                    boolean isExpanded, boolean hasBeenExpanded,
                    boolean isLeaf) {

                if (areAllFirstLevelNodesLeaves()) {
                    return;
                }
                if (!isLeaf) {
                    super.paintExpandControl(g, clipBounds, insets, bounds,
                            path, row, isExpanded, hasBeenExpanded, isLeaf);
                }
            }

            @Override
            protected int getRowX(int row, int depth) {
                // In flat mode, top-level rows (path count 2: hidden root plus item) sit at a
                // fixed x of 4 in VIEW_PANEL and 0 elsewhere; in every other case the standard
                // indent is shifted right by 6 or 2 pixels.
                if (areAllFirstLevelNodesLeaves()) {
                    TreePath path = getPathForRow(tree, row);
                    if (path != null && path.getPathCount() == 2) {
                        return todoTreeUsageEnum == TodoTreeUsageEnum.VIEW_PANEL ? 4 : 0;
                    }
                }
                return super.getRowX(row, depth) + (todoTreeUsageEnum == TodoTreeUsageEnum.VIEW_PANEL ? 6 : 2);
            }

            @Override
            protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right) {
                // Connecting lines are drawn only for nested lists.
                if (!areAllFirstLevelNodesLeaves()) {
                    super.paintHorizontalLine(g, c, y, left, right);
                }
            }

            @Override
            protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom) {
                if (!areAllFirstLevelNodesLeaves()) {
                    super.paintVerticalLine(g, c, x, top, bottom);
                }
            }
        };
        return ui;
    }

    /**
     * Rebuilds from a new list without summarizing.
     */
    @SuppressWarnings("DataFlowIssue")
    public void reloadTaskTree(List<TaskItem> taskList) {
        reloadTaskTree(taskList, false);
    }

    /**
     * Forces the finished summary from the current tree's items, unless the list is already
     * finished.
     */
    public void summaryTask() {
        reloadTaskTree(null, true);
    }

    /**
     * Shows the panel; then, unless summarizing, it replaces the tree when the list is non-empty
     * and recounts the top-level items to update the labels and the phase. A null or empty list
     * keeps the old tree but still recounts it.
     */
    public void reloadTaskTree(List<TaskItem> taskList, boolean summarize) {
        if (!this.isVisible()) {
            this.setVisible(true);
        }

        // A finished list is summarized only once, so later summaryTask calls change nothing
        // beyond making the panel visible.
        if (summarize && statusEnum == TodoViewStatusEnum.FINISHED) {
            return;
        }

        if (!summarize && CollectionUtils.isNotEmpty(taskList)) {
            tree = constructTaskTree(taskList);
            scrollPane.setViewportView(tree);
        }

        if (null != tree.getModel()) {
            int maxLength = titlePanel.getWidth() - titleLabel.getWidth() - summaryLabel.getWidth() - 40;
            CustomTreeNode root = (CustomTreeNode) tree.getModel().getRoot();
            // Only the root's direct children are counted; nested subtasks do not affect the
            // totals.
            List<TaskItem> list = root.getTreeNode().getChildren();
            if (null != list) {
                int total = list.size();
                int todoCount = 0;
                int completeCount = 0;
                int cancelledCount = 0;
                int inProgressCount = 0;
                int errorCount = 0;

                // Statuses are compared by id, and any id other than complete, in progress,
                // cancelled or error counts as pending; when several items are in progress, the
                // last one sets the current label.
                for (TaskItem taskItem : list) {
                    if (TodoViewItemStatusEnum.COMPLETE.getId().equals(taskItem.getStatus())) {
                        completeCount++;
                    } else if (TodoViewItemStatusEnum.IN_PROGRESS.getId().equals(taskItem.getStatus())) {
                        inProgressCount++;
                        this.currentTaskItem = taskItem;
                        this.currentLabel.setText(FontUtil.getStringAdaptiveWidth(this.currentLabel,
                                taskItem.getContent(), maxLength, false));
                    } else if (TodoViewItemStatusEnum.CANCELLED.getId().equals(taskItem.getStatus())) {
                        cancelledCount++;
                    } else if (TodoViewItemStatusEnum.ERROR.getId().equals(taskItem.getStatus())) {
                        errorCount++;
                    } else {
                        todoCount++;
                    }
                }

                if (summarize) {
                    finishTodos(completeCount, total, cancelledCount, todoCount);
                } else if (todoCount == total) {
                    this.statusEnum = TodoViewStatusEnum.TODO;
                    this.currentLabel.setVisible(false);
                    this.summaryLabel.setText("0/" + total);
                } else if (inProgressCount > 0 || ((completeCount + cancelledCount + errorCount) < total)) {
                    this.statusEnum = TodoViewStatusEnum.RUNNING;
                    this.currentLabel.setVisible(true);
                    this.summaryLabel.setText(completeCount + "/" + total);
                } else if ((completeCount + cancelledCount + errorCount) == total) {
                    finishTodos(completeCount, total, cancelledCount, todoCount);
                }
            }
        }

        revalidate();
        repaint();
    }

    /**
     * Joins the non-zero complete, cancelled and pending counts with commas, each written as
     * count/total plus the bundle text for that status; for example, 3 complete and 1 cancelled of
     * 4 give "3/4" and "1/4" parts. Error items are not listed, so a list of only errors yields
     * empty text. It then marks the list finished and hides the current task label.
     */
    private void finishTodos(int complete, int total, int cancelled, int todo) {
        StringBuilder summaryText = new StringBuilder();

        if (complete > 0) {
            summaryText.append(complete).append("/").append(total)
                    .append(" ").append(CosyBundle.message(TodoViewItemStatusEnum.COMPLETE.getTextKey()));
        }

        if (cancelled > 0) {
            if (!summaryText.isEmpty()) {
                summaryText.append(", ");
            }
            summaryText.append(cancelled).append("/").append(total)
                    .append(" ").append(CosyBundle.message(TodoViewItemStatusEnum.CANCELLED.getTextKey()));
        }

        if (todo > 0) {
            if (!summaryText.isEmpty()) {
                summaryText.append(", ");
            }
            summaryText.append(todo).append("/").append(total)
                    .append(" ").append(CosyBundle.message(TodoViewItemStatusEnum.PENDING.getTextKey()));
        }

        this.statusEnum = TodoViewStatusEnum.FINISHED;
        this.currentLabel.setVisible(false);
        this.summaryLabel.setText(summaryText.toString());
    }
}
