/*
 * Builds the explorer tree: a hidden root holding four service nodes, each wired to a double-click
 * action and a right-click menu whose actions mostly bring a matching tab to the front through
 * UiUtils.activateContent. All mouse input goes through treeMousePressed. Left presses are split
 * into single and double clicks by a shared flag and a 500 ms task on a one-thread scheduler.
 * Right presses build a popup from the node's menu actions and select the node. The actions and
 * getPathBounds read the pane given by setPane, which ExplorerWindowFactory calls right after
 * construction.
 */
package com.tordenix.intellij.window.explorer;

import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.explorer.action.BaseNodeAction;
import com.tordenix.intellij.window.explorer.action.BaseNodeMenuAction;
import com.tordenix.intellij.window.explorer.node.Node;
import com.tordenix.intellij.window.view.dialog.AddVmDialog;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.tab.CloudAppContent;
import com.tordenix.intellij.window.view.tab.ElasticComputeServiceContent;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.tordenix.intellij.window.view.tab.RelationalDatabaseServiceContent;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBScrollPane;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.jetbrains.annotations.Nullable;

public class ExplorerTree extends JTree {

    /**
     * Scroll pane that wraps this tree; it sets row width in getPathBounds, is passed to
     * activateContent, and is used to guess the current project; it stays null until setPane is
     * called.
     */
    private JBScrollPane pane;

    public void setPane(JBScrollPane pane) {
        this.pane = pane;
    }

    public ExplorerTree() {
        // The root node is hidden, so its four children show as the top-level rows.
        setRootVisible(false);

        final Node<String> aliCloud = new Node<>("Alibaba Cloud", "/icons/alibaba.png", this);
        final Node<String> vm = new Node<>("Host", "/icons/host.png", this);
        final Node<String> ecs = new Node<>("Alibaba Cloud ECS", "/icons/ecs.png", this);
        final Node<String> rds = new Node<>("Alibaba Cloud RDS", "/icons/rds.png", this);
        final Node<String> miniProgram = new Node<>("Alibaba Cloud Mini Program", "/icons/miniprogram.png", this);

        // Children are added in this order, which is the order the rows appear.
        aliCloud.add(vm);
        aliCloud.add(ecs);
        aliCloud.add(rds);
        aliCloud.add(miniProgram);
        // Double-click and the "Open Explorer View" menu item call activateContent with the same
        // tab class, so both gestures do the same thing; every service node below follows this
        // pattern.
        ecs.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(ElasticComputeServiceContent.class, pane);
            }
        });
        ecs.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(ElasticComputeServiceContent.class, pane);

            }
        });

        vm.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(HostContent.class, pane);
            }
        });
        vm.getMenuActions().add(new BaseNodeMenuAction("Add Host", null) {
            @Override
            public void performAction() {
                // The dialog is built and shown through ExecutionUtils.invokeLater, with the
                // project guessed from the pane.
                ExecutionUtils.invokeLater(() -> {
                    AddVmDialog addVmDialog = new AddVmDialog(ProjectUtil.guessCurrentProject(pane));
                    addVmDialog.show();
                });
            }
        });
        vm.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(HostContent.class, pane);
            }
        });

        rds.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(RelationalDatabaseServiceContent.class, pane);
            }
        });
        rds.getMenuActions().add(new BaseNodeMenuAction("Create Instance", null) {
            @Override
            public void performAction() {
                // Without an account, a dialog is shown instead of opening the purchase page
                // through UiUtils.openLink.
                if (!AccountUtils.hasAccount()) {
                    NoAccountDialog dialog = new NoAccountDialog();
                    dialog.show();
                } else {
                    UiUtils.openLink("https://rds-buy.aliyun.com/rdsBuy?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0#/create/rds?initData=%7B%22data%22:%7B%22rds_region%22:%22cn-hangzhou%22,%22rds_iz%22:%22cn-hangzhou-g%22,%22rds_dbtype%22:%22mysql%22,%22rds_dbversion%22:%225.7%22,%22rds_nodetype%22:%22Basic%22,%22rds_class%22:%22mysql.n1.micro.1%22,%22rds_storage%22:%2220%22,%22duration%22:1%7D%7D");
                }
            }
        });
        rds.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(RelationalDatabaseServiceContent.class, pane);
                // After the tab is brought to the front, the sale banner is refreshed through
                // ExecutionUtils.runInBackground so the click handler returns at once.
                ExecutionUtils.runInBackground(null, "", false, false, "",
                        () -> UiUtils.updateAllSaleBanner(ProjectUtil.guessCurrentProject(pane)));
            }
        });

        miniProgram.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(CloudAppContent.class, pane);
            }
        });
        miniProgram.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(CloudAppContent.class, pane);
            }
        });

        // The model is set only after every child and action is attached.
        setModel(new DefaultTreeModel(aliCloud));
        setCellRenderer(new TreeNodeRenderer());

        // Only presses are handled; single and double clicks are told apart in treeMousePressed
        // rather than by the event's click count.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                treeMousePressed(e);
            }
        });

    }

    @Nullable
    @Override
    public Rectangle getPathBounds(TreePath path) {
        // JTree.getPathForLocation checks the point against these bounds, so widening them also
        // lets a press to the right of a label hit that row. For example, an 80 px label in a 300
        // px pane reports 300 px wide at the same height. A null from super, for a path with no
        // row, is passed through.
        Rectangle rectangle = super.getPathBounds(path);
        if (rectangle != null) {
            // 将结点宽度设为整个pane的宽度，使鼠标hover时的背景覆盖整行；高度保持不变
            rectangle.setSize(pane.getWidth(), (int) rectangle.getHeight());
        }
        return rectangle;
    }

    /**
     * A single daemon thread runs the delayed single-click tasks, so pending tasks do not keep the
     * JVM alive.
     */
    private ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("click-schedule-pool-%d").daemon(true).build());
    /**
     * True from a first left press until a second press or the 500 ms task clears it.
     */
    private boolean isAlreadyOneClick;

    /**
     * Example: a press at 0 ms sets the flag and schedules the task. A second press at 300 ms
     * clears the flag and runs the double-click action, and the task at 500 ms then skips the
     * left-click action. If the second press comes at 600 ms instead, the task has already run the
     * left-click action and cleared the flag, so that press starts a new wait.
     */
    private void treeMousePressed(MouseEvent e) {
        TreePath treePath = getPathForLocation(e.getX(), e.getY());
        // A press outside any row is ignored.
        if (treePath == null) {
            return;
        }
        Node node = (Node)treePath.getLastPathComponent();
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (isAlreadyOneClick) {
                //双击
                isAlreadyOneClick = false;
                node.getDoubleClickAction().performAction();
            } else {
                isAlreadyOneClick = true;
                //等待双击500毫秒后，执行单击事件
                executorService.schedule(() -> {
                    if (isAlreadyOneClick) {
                        node.getLeftClickAction().performAction();
                    }
                    isAlreadyOneClick = false;
                }, 500, TimeUnit.MILLISECONDS);
            }
        } else if (SwingUtilities.isRightMouseButton(e)) {

            // A node with no menu actions gets no popup but is still selected.
            if (!node.getMenuActions().isEmpty()) {
                //显示右键菜单
                JPopupMenu menu = createPopupMenuForNode(node);
                // The popup opens at the press point, in the coordinates of the component that
                // received the event.
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
            //选中当前节点
            getSelectionModel().setSelectionPath(treePath);
        }
    }

    /**
     * Adds one item per menu action, in list order. Each action must be a BaseNodeMenuAction or
     * the cast throws. Disabled actions are still listed but greyed out, an icon is set only when
     * the action has one, and choosing an item runs performAction.
     */
    private JPopupMenu createPopupMenuForNode(Node node) {
        JPopupMenu menu = new JPopupMenu();
        node.getMenuActions().forEach(item -> {
            BaseNodeMenuAction nodeAction = (BaseNodeMenuAction)item;
            JMenuItem menuItem = new JMenuItem(nodeAction.getName());
            menuItem.setEnabled(nodeAction.isEnabled());
            if (nodeAction.getIcon() != null) {
                menuItem.setIcon(nodeAction.getIcon());
            }
            menuItem.addActionListener((evt) -> {
                nodeAction.performAction();
            });
            menu.add(menuItem);
        });
        return menu;
    }

}
