/*
 * Shows a Swing tree with a hidden root and a fixed set of provider nodes. Each node carries a
 * double-click action and right-click menu actions that switch the tab of the enclosing scroll
 * pane to a matching content view, open a dialog, or open an external page. treeMousePressed tells
 * single from double left presses with a 500 ms timer on a one-thread scheduler, and builds a
 * popup from a node's menu actions on right presses. setPane must be called before any action runs
 * or a row's bounds are asked for, since both use the pane.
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
import com.tordenix.intellij.window.view.tab.ResourceOrchestrationServiceContent;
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
     * Null until setPane is called; actions use it to find the content to activate and to guess
     * the current project, and getPathBounds uses its width.
     */
    private JBScrollPane pane;

    public void setPane(JBScrollPane pane) {
        this.pane = pane;
    }

    public ExplorerTree() {
        super();
        // With the root hidden, its five children show as top-level rows.
        setRootVisible(false);

        // create provider nodes
        Node<String> aliCloud = new Node<>("Alibaba Cloud", "/icons/alibaba.png", this);
        Node<String> vm = new Node<>("Host", "/icons/host.png", this);
        Node<String> ecs = new Node<>("Alibaba Cloud ECS", "/icons/ecs.png", this);
        Node<String> rds = new Node<>("Alibaba Cloud RDS", "/icons/rds.png", this);
        Node<String> miniProgram = new Node<>("Alibaba Cloud Mini Program", "/icons/miniprogram.png", this);
        Node<String> ros = new Node<>("Alibaba Cloud ROS", "/icons/ros.png", this);
        // The order of these add calls sets the row order: vm, ecs, ros, rds, miniProgram, which
        // differs from the order of declaration.
        aliCloud.add(vm);
        aliCloud.add(ecs);
        aliCloud.add(ros);
        aliCloud.add(rds);
        aliCloud.add(miniProgram);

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

        // host provider node actions
        vm.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(HostContent.class, pane);
            }
        });
        vm.getMenuActions().add(new BaseNodeMenuAction("Add Host", null) {
            @Override
            public void performAction() {
                // The dialog is built and shown later on the UI thread; its project is guessed
                // from the pane component.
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

        // rds provider node actions
        rds.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(RelationalDatabaseServiceContent.class, pane);
            }
        });
        rds.getMenuActions().add(new BaseNodeMenuAction("Create Instance", null) {
            @Override
            public void performAction() {
                // Without an account only the NoAccountDialog is shown and no link is opened; the
                // ros "Create Stack" action below follows the same rule.
                if (!AccountUtils.hasAccount()) {
                    NoAccountDialog dialog = new NoAccountDialog();
                    dialog.show();
                    return;
                }
                UiUtils.openLink("https://rds-buy.aliyun.com/rdsBuy?"
                        + "spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0"
                        + "#/create/rds?initData="
                        + "%7B%22data%22:%7B%22rds_region%22:%22cn-hangzhou%22,%22rds_iz%22:%22cn-hangzhou-g%22,"
                        + "%22rds_dbtype%22:%22mysql%22,%22rds_dbversion%22:%225.7%22,%22rds_nodetype%22:%22Basic%22"
                        + ",%22rds_class%22:%22mysql.n1.micro.1%22,%22rds_storage%22:%2220%22,%22duration%22:1%7D"
                        + "%7D");
            }
        });
        rds.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(RelationalDatabaseServiceContent.class, pane);
                // The banner refresh runs as a background task after the tab is activated, so the
                // menu action returns without waiting for it.
                ExecutionUtils.runInBackground(null, "", false, false, "",
                        () -> {
                            UiUtils.updateAllSaleBanner(ProjectUtil.guessCurrentProject(pane));
                        });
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

        ros.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(ResourceOrchestrationServiceContent.class, pane);
            }
        });
        ros.getMenuActions().add(new BaseNodeMenuAction("Create Stack", null) {
            @Override
            public void performAction() {
                if (!AccountUtils.hasAccount()) {
                    NoAccountDialog dialog = new NoAccountDialog();
                    dialog.show();
                    return;
                }
                UiUtils.openLink("https://rosnext.console.aliyun.com/cn-beijing/stacks/create?"
                        + "spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0");
            }
        });
        ros.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(ResourceOrchestrationServiceContent.class, pane);
                ExecutionUtils.runInBackground(null, "", false, false,
                        "", () -> {
                    UiUtils.updateAllSaleBanner(ProjectUtil.guessCurrentProject(pane));
                });
            }
        });

        // The model is set only after every node and its actions are wired; the root node becomes
        // the hidden root.
        setModel(new DefaultTreeModel(aliCloud));

        this.setCellRenderer(new TreeNodeRenderer());
        // Only presses are handled, so single and double clicks are told apart by timing in
        // treeMousePressed, not by the event's click count.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                ExplorerTree.this.treeMousePressed(e);
            }
        });
    }

    @Nullable
    @Override
    public Rectangle getPathBounds(TreePath path) {
        // Each row's bounds keep their x and height but take the pane's full width;
        // JTree.getPathForLocation checks against these bounds, so a press right of a row's label
        // still hits that row. Example: a 120 px wide row in a 300 px pane reports 300 px.
        Rectangle rectangle = super.getPathBounds(path);

        if (rectangle != null) {
            rectangle.setSize(pane.getWidth(), (int) rectangle.getHeight());
        }

        return rectangle;
    }

    /**
     * True from the first left press until a second press or the 500 ms timer clears it; it is
     * read on both the UI thread and the scheduler thread.
     */
    private boolean isAlreadyOneClick;
    /**
     * One daemon thread runs the pending single-click timers in order and does not keep the JVM
     * alive.
     */
    private ScheduledExecutorService executorService =
            new ScheduledThreadPoolExecutor(1,
                    new BasicThreadFactory.Builder().namingPattern("click-schedule-pool-%d").daemon(true).build());

    private void treeMousePressed(MouseEvent e) {
        TreePath treePath = getPathForLocation(e.getX(), e.getY());
        // Presses outside every row are ignored and leave the click flag unchanged.
        if (treePath == null) {
            return;
        }
        Node node = (Node) treePath.getLastPathComponent();

        if (SwingUtilities.isLeftMouseButton(e)) {
            // Trace: a press at 0 ms sets the flag and schedules a check at 500 ms; a press at 200
            // ms clears it and runs the double-click action, so the timer does nothing. A second
            // press at 600 ms comes after the left-click action has run and starts a new cycle.
            // The second press's node is used even if it differs from the first.
            if (isAlreadyOneClick) {
                isAlreadyOneClick = false;
                node.getDoubleClickAction().performAction();
            } else {
                isAlreadyOneClick = true;
                executorService.schedule(() -> {
                    if (isAlreadyOneClick) {
                        // The left-click action runs on the scheduler thread, not on the Swing
                        // event thread.
                        node.getLeftClickAction().performAction();
                    }
                    isAlreadyOneClick = false;
                }, 500, TimeUnit.MILLISECONDS);
            }
        } else if (SwingUtilities.isRightMouseButton(e)) {
            // No popup is shown for nodes without menu actions, but the row is selected either
            // way.
            if (!node.getMenuActions().isEmpty()) {
                JPopupMenu menu = createPopupMenuForNode(node);
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
            getSelectionModel().setSelectionPath(treePath);
        }
    }

    /**
     * One item is built per menu action in list order, each cast to BaseNodeMenuAction; disabled
     * actions still appear as greyed items, and an icon is set only when the action has one.
     */
    private JPopupMenu createPopupMenuForNode(Node node) {
        JPopupMenu menu = new JPopupMenu();
        for (Object nodeActionObj : node.getMenuActions()) {
            BaseNodeMenuAction nodeAction = (BaseNodeMenuAction) nodeActionObj;
            JMenuItem menuItem = new JMenuItem(nodeAction.getName());
            menuItem.setEnabled(nodeAction.isEnabled());
            if (nodeAction.getIcon() != null) {
                menuItem.setIcon(nodeAction.getIcon());
            }
            menuItem.addActionListener(e -> {
                // Runs on the Swing event thread when the item is chosen.
                nodeAction.performAction();
            });
            menu.add(menuItem);
        }

        return menu;
    }

}
