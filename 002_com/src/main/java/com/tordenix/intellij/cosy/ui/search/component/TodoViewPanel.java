/*
 * Shows a collapsible to-do list: a title bar with an expand arrow, the text of the task in
 * progress and a progress summary, above a scrollable tree of task items. Trees come from a JSON
 * string or a TaskItem list. The static factories are also used without a panel, with usage
 * changing the indents and icons. reloadTaskTree swaps in a new tree when it gets items, then
 * counts the statuses of the root's first-level children to set statusEnum, the current-task label
 * and the summary text. Hover highlighting is driven by the static index field, which the mouse
 * listeners write and the cell renderers read.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.cosy.ui.search.component.tree.CustomTreeNode;
import com.tordenix.intellij.cosy.ui.search.component.tree.TreeBuilder;
import com.tordenix.intellij.cosy.ui.search.enums.TodoTreeUsageEnum;
import com.tordenix.intellij.cosy.ui.search.enums.TodoViewItemStatusEnum;
import com.tordenix.intellij.cosy.ui.search.enums.TodoViewStatusEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.tool.task.TaskItem;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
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

    private final JLabel currentLabel;

    private final JLabel summaryLabel;

    @Getter
    private final JScrollPane scrollPane;

    private JTree tree;

    private TodoViewStatusEnum statusEnum;

    /**
     * Hovered row, or -1 for none; being static, it is one value shared by every tree built
     * through constructTaskTree.
     */
    private static int index = -1;

    /**
     * Last first-level item seen with IN_PROGRESS status; the resize listener reuses its content
     * to refit currentLabel to a new width.
     */
    private TaskItem currentTaskItem;

    public TodoViewPanel(Project project, String taskTreeJson) {
        this.project = project;
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.empty(0, 12, 4, 12));

        statusEnum = TodoViewStatusEnum.TODO;
        currentTaskItem = null;

        // Both anonymous panels ignore the colour they are given and always use the editor
        // background, so the later foreachChildComponent recolouring and theme calls cannot change
        // them.
        JPanel contentPanel = new RoundRectPanel(new BorderLayout()) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        titlePanel = new JPanel(new BorderLayout()) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        titlePanel.setBorder(JBUI.Borders.empty(0, 12));
        titlePanel.setPreferredSize(new Dimension(-1, 32));

        titleLabel = new JLabel("To-dos", LingmaIcons.ArrowrightEmptyGreyIcon, SwingConstants.LEADING);
        currentLabel = new JLabel();

        // Placeholder until reloadTaskTree writes the real count.
        summaryLabel = new JLabel("1 / 1");
        summaryLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        summaryLabel.setFont(summaryLabel.getFont().deriveFont(12.0F));

        Box leftBox = Box.createHorizontalBox();
        leftBox.add(titleLabel);
        leftBox.add(Box.createHorizontalStrut(8));
        leftBox.add(currentLabel);

        Box rightBox = Box.createHorizontalBox();
        rightBox.add(summaryLabel);

        titlePanel.add(leftBox, BorderLayout.WEST);
        titlePanel.add(rightBox, BorderLayout.EAST);

        titlePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (currentLabel.isVisible()) {
                    // Width left for the current task text once the title and summary are taken
                    // out, less 40 px of slack; e.g. 400 - 60 - 40 - 40 = 260 px.
                    int maxLength = titlePanel.getWidth() - titleLabel.getWidth() - summaryLabel.getWidth() - 40;
                    if (null != currentTaskItem) {
                        // Text is shortened to fit maxLength, so it is recomputed from the full
                        // content on every resize.
                        currentLabel.setText(FontUtil.getStringAdaptiveWidth(currentLabel, currentTaskItem.getContent(), maxLength, false));
                        titlePanel.revalidate();
                        titlePanel.repaint();
                    }
                }
            }
        });
        tree = constructTaskTree(taskTreeJson, TodoTreeUsageEnum.VIEW_PANEL);
        scrollPane = constructTaskTreeScrollPanel(tree);

        contentPanel.add(titlePanel, BorderLayout.NORTH);
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        add(contentPanel, BorderLayout.CENTER);

        SwingUtil.foreachChildComponent(contentPanel, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));

        titlePanel.setOpaque(false);

        SwingUtil.foreachChildComponent(scrollPane, cp -> cp.setOpaque(false));
        // The listener is attached to every child of the title bar, so a click on the arrow label,
        // task text or summary toggles the list. The right arrow means collapsed and the down
        // arrow means expanded.
        SwingUtil.foreachChildComponent(titlePanel, cp -> {
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (scrollPane.isVisible()) {
                        titleLabel.setIcon(LingmaIcons.ArrowrightEmptyGreyIcon);
                        scrollPane.setVisible(false);
                    } else {
                        titleLabel.setIcon(LingmaIcons.ArrowdownEmptyGreyIcon);
                        scrollPane.setVisible(true);
                    }
                    TodoViewPanel.this.revalidate();
                    TodoViewPanel.this.repaint();
                }
            });
        });
        // The list starts collapsed, which matches the right-arrow icon given to titleLabel.
        scrollPane.setVisible(false);
    }

    /**
     * Wraps a tree in a scroll pane whose preferred height follows the row count; a null tree
     * leaves the viewport empty.
     */
    @NotNull
    public static JScrollPane constructTaskTreeScrollPanel(JTree tree) {
        JBScrollPane pane = new JBScrollPane() {
            @Override
            public Dimension getPreferredSize() {
                if (this.getViewport().getView() instanceof JTree) {
                    JTree treeView = (JTree) this.getViewport().getView();
                    int rowCount = treeView.getRowCount();
                    int rowHeight = treeView.getRowHeight();
                    // Fixed allowance for the viewport's 8 px top and bottom border plus the 1 px
                    // top line, with a little slack.
                    int borderHeight = 20;
                    int contentHeight = rowCount * rowHeight + borderHeight;
                    int minHeight = rowHeight + borderHeight;
                    // Clamped between one row and 240 px; with 28 px rows, 3 rows give 84 + 20 =
                    // 104, 10 rows give 300 and are capped at 240, and 0 rows give the 48 px
                    // minimum.
                    int actualHeight = Math.max(minHeight, Math.min(contentHeight, 240));
                    return new Dimension(super.getPreferredSize().width, actualHeight);
                }
                return super.getPreferredSize();
            }
        };
        if (tree != null) {
            pane.setViewportView(tree);
        }
        // Only a 1 px top line in the tool window colour, which separates the list from the title
        // bar.
        pane.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 1, 0, 0, 0));
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        pane.setViewportBorder(JBUI.Borders.empty(8, 6));
        return pane;
    }

    /**
     * Creates a task tree panel with a scroll pane.
     * The tree panel and scroll pane are automatically adjusted in their heights based on their content.
     */
    @NotNull
    public static JScrollPane constructTaskTreeScrollPanel(String taskTreeJson, TodoTreeUsageEnum usage) {
        return constructTaskTreeScrollPanel(constructTaskTree(taskTreeJson, usage));
    }

    @NotNull
    private static JTree constructTaskTree(String taskTreeJson, TodoTreeUsageEnum usage) {
        // Parses the JSON into a task model and wraps its root in a CustomTreeNode so the
        // DefaultTreeModel can use it.
        return constructTaskTree(new CustomTreeNode(TreeBuilder.buildTreeFromJson(taskTreeJson)), usage);
    }

    @NotNull
    private JTree constructTaskTree(List<TaskItem> items) {
        // Instance variant used by reloadTaskTree; it always builds the VIEW_PANEL style.
        return constructTaskTree(new CustomTreeNode(TreeBuilder.buildTreeFromList(items)), TodoTreeUsageEnum.VIEW_PANEL);
    }

    @NotNull
    private static JTree constructTaskTree(CustomTreeNode customRoot, TodoTreeUsageEnum usage) {
        JTree tree = new Tree() {
            @Override
            public Dimension getPreferredSize() {
                // Preferred height is capped at rowCount * rowHeight (3 rows of 28 px give 84), so
                // the outer scroll pane decides the height without extra blank space.
                Dimension size = super.getPreferredSize();
                int height = super.getRowCount() * super.getRowHeight();
                if (size.height > height) {
                    size.height = height;
                }
                return size;
            }
        };
        tree.setModel(new DefaultTreeModel(customRoot));
        tree.setUI(getTodoViewTreeUI(usage));
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                          boolean expanded, boolean leaf, int row,
                                                          boolean hasFocus) {
                // A new panel is built for every cell paint, so a row's look comes only from its
                // node, the usage and whether index equals the row.
                TodoItemPanel todoItemPanel = new TodoItemPanel();
                if (value instanceof CustomTreeNode) {
                    todoItemPanel.setData((CustomTreeNode) value, index == row, usage);
                }
                return todoItemPanel;
            }
        });
        // The root only holds the first-level tasks, so only its children are shown.
        tree.setRootVisible(false);
        // Fixed height that both the hover maths and the scroll pane height rely on.
        tree.setRowHeight(28);
        tree.setAutoscrolls(true);
        tree.setBackground(ColorUtil.getEditorBackgroundColor());
        tree.setBorder(JBUI.Borders.empty());
        tree.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Point point = e.getPoint();
                int newHoveredIndex = -1;
                Insets insets = tree.getInsets();

                // Rows start below the top inset; e.g. with no inset, y = 65 and 28 px rows give
                // row 65 / 28 = 2.
                int adjustedY = point.y - insets.top;
                int rowHeight = tree.getRowHeight();

                if (adjustedY >= 0 && rowHeight > 0) {
                    int calculatedRow = adjustedY / rowHeight;
                    // Points below the last row count as no hover (-1), so empty space is never
                    // highlighted.
                    if (calculatedRow < tree.getRowCount()) {
                        newHoveredIndex = calculatedRow;
                    }
                }

                // Repaints only when the hovered row changes, which avoids a repaint on every
                // mouse move inside one row.
                if (newHoveredIndex != index) {
                    index = newHoveredIndex;
                    tree.repaint();
                }
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Clears the hover when the pointer leaves, or the last row would stay
                // highlighted.
                index = -1;
                tree.repaint();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Selection is dropped on each click, so rows never keep a selected look; hover is
                // the only highlight.
                tree.getSelectionModel().clearSelection();
            }
        });
        // getRowCount grows as rows expand, so this loop also reaches nested rows and every level
        // opens.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        return tree;
    }

    @NotNull
    private static BasicTreeUI getTodoViewTreeUI(TodoTreeUsageEnum usage) {
        // Inside this UI, tree is BasicTreeUI's own field for the tree it is installed on, not the
        // panel's tree field.
        return new BasicTreeUI() {
            // True only when the root has children and none of them has children. An empty root
            // gives false, so the normal tree painting is used then.
            private boolean areAllFirstLevelNodesLeaves() {
                TreeModel model = tree.getModel();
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
            protected boolean shouldPaintExpandControl(TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
                // A flat list draws no expand arrows; in a nested tree, only nodes with children
                // get one.
                if (areAllFirstLevelNodesLeaves()) {
                    return false;
                }

                return !isLeaf;
            }

            @Override
            protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets, Rectangle bounds,
                                              TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
                if (areAllFirstLevelNodesLeaves()) {
                    return;
                }

                if (!isLeaf) {
                    super.paintExpandControl(g, clipBounds, insets, bounds, path, row, isExpanded, hasBeenExpanded, isLeaf);
                }
            }

            @Override
            protected int getRowX(int row, int depth) {
                if (areAllFirstLevelNodesLeaves()) {
                    TreePath path = getPathForRow(tree, row);
                    // Path count 2 means a direct child of the hidden root. In a flat list these
                    // rows get a fixed indent of 4 px in the view panel and 0 elsewhere.
                    if (path != null && path.getPathCount() == 2) {
                        return usage == TodoTreeUsageEnum.VIEW_PANEL ? 4 : 0;
                    }
                }

                // In a nested tree, the default indent is widened by 6 px in the view panel and by
                // 2 px for other usages.
                return super.getRowX(row, depth) + (usage == TodoTreeUsageEnum.VIEW_PANEL ? 6 : 2);
            }

            @Override
            protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right) {
                // Connector lines are drawn only for nested trees; a flat list has nothing to
                // connect.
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
    }

    public void reloadTaskTree(List<TaskItem> taskItems) {
        reloadTaskTree(taskItems, false);
    }

    public void summaryTask() {
        // Recomputes the summary from the current tree without replacing it; the null list is
        // ignored because isFinished is true.
        reloadTaskTree(null, true);
    }

    public void reloadTaskTree(List<TaskItem> taskItems, boolean isFinished) {
        // Any reload shows the panel, even when it returns early below.
        if (!isVisible()) {
            setVisible(true);
        }
        if (isFinished && statusEnum == TodoViewStatusEnum.FINISHED) {
            return;
        }
        // An empty or null list keeps the current tree; only a non-empty list replaces it and its
        // viewport view.
        if (!isFinished && CollectionUtils.isNotEmpty(taskItems)) {
            tree = constructTaskTree(taskItems);
            scrollPane.setViewportView(tree);
        }
        if (null != tree.getModel()) {
            int maxLength = titlePanel.getWidth() - titleLabel.getWidth() - summaryLabel.getWidth() - 40;
            // Relies on the model root being a CustomTreeNode, which every constructTaskTree path
            // sets up.
            CustomTreeNode rootNode = (CustomTreeNode) tree.getModel().getRoot();
            // Only first-level items are counted; nested sub-tasks do not change the summary.
            List<TaskItem> children = rootNode.getTreeNode().getChildren();
            if (null != children) {
                int total = children.size();
                int todo = 0, finished = 0, canceled = 0, running = 0, error = 0;
                for (TaskItem child : children) {
                    if (TodoViewItemStatusEnum.COMPLETE.getId().equals(child.getStatus())) {
                        finished++;
                    } else if (TodoViewItemStatusEnum.IN_PROGRESS.getId().equals(child.getStatus())) {
                        // When several items are in progress, the last one in list order is the
                        // one shown.
                        currentTaskItem = child;
                        currentLabel.setText(FontUtil.getStringAdaptiveWidth(currentLabel, child.getContent(), maxLength, false));
                        running++;
                    } else if (TodoViewItemStatusEnum.CANCELLED.getId().equals(child.getStatus())) {
                        canceled++;
                    } else if (TodoViewItemStatusEnum.ERROR.getId().equals(child.getStatus())) {
                        error++;
                    } else {
                        todo++;
                    }
                }
                if (isFinished) {
                    // A forced finish writes the final summary whatever the counts are, and still
                    // lists items that never started.
                    finishTodos(finished, total, canceled, todo);
                } else {
                    // E.g. 5 items all to-do show "0/5" and hide the current label. With 2
                    // complete, 1 running and 2 to-do, the state is RUNNING and the summary shows
                    // "2/5".
                    if (todo == total) {
                        statusEnum = TodoViewStatusEnum.TODO;
                        currentLabel.setVisible(false);
                        summaryLabel.setText("0/" + total);
                    } else if (running > 0 || finished + canceled + error < total) {
                        statusEnum = TodoViewStatusEnum.RUNNING;
                        currentLabel.setVisible(true);
                        summaryLabel.setText(finished + "/" + total);
                    } else if (finished + canceled + error == total) {
                        finishTodos(finished, total, canceled, todo);
                    }
                }
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Builds a summary such as "3/5 <complete text>, 1/5 <cancelled text>", joining the non-zero
     * parts with commas. Error items get no part, so 3 complete, 1 cancelled and 1 error gives the
     * text above with 5 as the total.
     */
    private void finishTodos(int finished, int total, int canceled, int todo) {
        StringBuilder sb = new StringBuilder();
        if (finished > 0) {
            sb.append(finished).append("/").append(total).append(" ").append(CosyBundle.message(TodoViewItemStatusEnum.COMPLETE.getTextKey()));
        }
        if (canceled > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(canceled).append("/").append(total).append(" ").append(CosyBundle.message(TodoViewItemStatusEnum.CANCELLED.getTextKey()));
        }
        if (todo > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(todo).append("/").append(total).append(" ").append(CosyBundle.message(TodoViewItemStatusEnum.PENDING.getTextKey()));
        }
        statusEnum = TodoViewStatusEnum.FINISHED;
        currentLabel.setVisible(false);
        summaryLabel.setText(sb.toString());
    }

    @Getter
    public static class TodoItemPanel extends RoundRectPanel {
        /**
         * Single label holding the status icon and task text for one tree row.
         */
        private final JLabel itemLabel;

        public TodoItemPanel() {
            // The 8 is handed to RoundRectPanel together with the layout.
            super(new BorderLayout(), 8);
            this.setBorder(JBUI.Borders.empty(0, 2));
            itemLabel = new JLabel();
            this.add(itemLabel, BorderLayout.CENTER);
        }

        /**
         * Reset to default colours first, because the same label style must not carry over between
         * statuses.
         */
        private void setData(CustomTreeNode value, boolean hovered, TodoTreeUsageEnum usage) {
            itemLabel.setForeground(ColorUtil.getTextForegroundColor());
            itemLabel.setBackground(ColorUtil.getEditorBackgroundColor());
            if (hovered) {
                // The hover colour is set on this panel's child components, that is the label,
                // rather than on the panel.
                SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getToolWindowBackgroundColor()));
            } else {
                SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
            }
            TodoViewItemStatusEnum status = TodoViewItemStatusEnum.getById(value.getTreeNode().getStatus());
            // An id that getById does not resolve leaves the label with no icon and no text.
            if (null != status) {
                // The add-task tool always shows the pending icon, so every item there looks not
                // started whatever its stored status.
                itemLabel.setIcon(TodoTreeUsageEnum.ADD_TASK_TOOL == usage ? TodoViewItemStatusEnum.PENDING.getIcon() : status.getIcon());
                if (TodoViewItemStatusEnum.CANCELLED == status) {
                    // Cancelled items are struck through with an HTML body style, which JLabel
                    // renders when the text starts with <html>.
                    itemLabel.setText("<html><body style='text-decoration: line-through;'>" + value.getTreeNode().getContent() + "</body></html>");
                    itemLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                } else if (TodoViewItemStatusEnum.ERROR == status || TodoViewItemStatusEnum.COMPLETE == status) {
                    itemLabel.setText(value.getTreeNode().getContent());
                    itemLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                } else {
                    itemLabel.setText(value.getTreeNode().getContent());
                    itemLabel.setForeground(ColorUtil.getTextForegroundColor());
                }
            }
        }
    }
}
