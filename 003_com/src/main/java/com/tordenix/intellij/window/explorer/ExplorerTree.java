/*
 * Builds the explorer side panel as a Swing tree with a hidden root and eleven service nodes. Each
 * node has a double-click action and a list of right-click menu actions, most of which bring a
 * matching view into focus through the scroll pane given to setPane. Mouse presses are hit-tested
 * against rows widened to the pane width and then handled by button. Left presses go through a 500
 * ms single/double-click decision shared with a one-thread scheduler, and right presses build a
 * popup from the node's menu actions. Both the row bounds and every action read the pane, so it
 * must be set before the tree is laid out or clicked.
 */
package com.tordenix.intellij.window.explorer;

import com.tordenix.intellij.project.fc.window.FcWindowContent;
import com.tordenix.intellij.project.microservice.edas.EdasContentWindow;
import com.tordenix.intellij.project.observer.window.tab.ObserverLogContent;
import com.tordenix.intellij.project.ros.window.RosWindowContent;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.util.logging.LogViewContent;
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
import com.tordenix.intellij.window.view.tab.SLSContent;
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
     * Scroll pane that hosts this tree. The node actions and getPathBounds read it only when they
     * run, so setPane must be called before either is used.
     */
    private JBScrollPane pane;

    public void setPane(JBScrollPane pane) {this.pane = pane;}

    /**
     * True from a first left press until either a second press or the end of its 500 ms wait. Both
     * the event thread and the scheduler thread write it, and it decides whether the next left
     * press counts as a double click.
     */
    private boolean isAlreadyOneClick = false;

    public ExplorerTree() {
        // The root row is hidden, so the eleven children show as top-level rows.
        this.setRootVisible(false);
        // Every node is created first and attached afterwards. Display order follows the add calls
        // below, which differs from the order of creation here.
        Node<String> aliCloud = new Node<>("Alibaba Cloud", "/icons/alibaba.png", this);
        Node<String> vm = new Node<>("Host", "/icons/host.png", this);
        Node<String> ecs = new Node<>("Alibaba Cloud ECS", "/icons/ecs.png", this);
        Node<String> rds = new Node<>("Alibaba Cloud RDS", "/icons/rds.png", this);
        Node<String> miniProgram = new Node<>("Alibaba Cloud Mini Program", "/icons/miniprogram.png", this);
        Node<String> ros = new Node<>("Alibaba Cloud ROS", "/icons/ros.png", this);
        Node<String> sls = new Node<>("Alibaba Cloud SLS", "/icons/sls.png", this);
        Node<String> logConsole = new Node<>("Alibaba Log Console", "/icons/alibaba.png", this);
        Node<String> fc = new Node<>("Alibaba Function Compute", "/icons/fc-logo.png", this);
        Node<String> rosTemplate = new Node<>("Alibaba ROS Templates", "/icons/ros.png", this);
        Node<String> appObserver = new Node<>("应用观测器", "/icons/alibaba.png", this);
        Node<String> micoService = new Node<>("微服务", "/icons/alibaba.png", this);


        aliCloud.add(vm);
        aliCloud.add(ecs);
        aliCloud.add(ros);
        aliCloud.add(rds);
        aliCloud.add(miniProgram);
        aliCloud.add(sls);
        aliCloud.add(logConsole);
        aliCloud.add(fc);
        aliCloud.add(rosTemplate);
        aliCloud.add(appObserver);
        aliCloud.add(micoService);

        // Each anonymous action reads the pane field when it runs, not when it is built, so the
        // pane being unset at this point is harmless as long as setPane runs before any click.
        ecs.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(ElasticComputeServiceContent.class,pane);
            }
        });
        ecs.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(ElasticComputeServiceContent.class,pane);
            }
        });

        vm.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(HostContent.class,pane);
            }
        });
        // Menu items appear in list order, so this node's popup shows Add Host above Open Explorer
        // View.
        vm.getMenuActions().add(new BaseNodeMenuAction("Add Host",null) {
            @Override
            public void performAction() {
                // The dialog is created and shown in a later invocation rather than inside the
                // menu listener, and its project is guessed from the pane component.
                ExecutionUtils.invokeLater(() -> {
                    AddVmDialog addVmDialog = new AddVmDialog(ProjectUtil.guessCurrentProject(pane));
                    addVmDialog.show();
                });
            }
        });
        vm.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(HostContent.class,pane);
            }
        });

        rds.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(RelationalDatabaseServiceContent.class,pane);
            }
        });
        rds.getMenuActions().add(new BaseNodeMenuAction("Create Instance",null) {
            @Override
            public void performAction() {
                // Without an account only the dialog appears and the method returns, so the
                // browser link below opens only when an account exists.
                boolean hasAccount = AccountUtils.hasAccount();
                if (!hasAccount) {
                    NoAccountDialog dialog = new NoAccountDialog();
                    dialog.show();
                    return;
                }
                // Opens a fixed external page in the browser, with form values preset in the query
                // string.
                UiUtils.openLink("https://rds-buy.aliyun.com/rdsBuy?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0#/create/rds?initData=%7B%22data%22:%7B%22rds_region%22:%22cn-hangzhou%22,%22rds_iz%22:%22cn-hangzhou-g%22,%22rds_dbtype%22:%22mysql%22,%22rds_dbversion%22:%225.7%22,%22rds_nodetype%22:%22Basic%22,%22rds_class%22:%22mysql.n1.micro.1%22,%22rds_storage%22:%2220%22,%22duration%22:1%7D%7D");
            }
        });
        // Unlike this node's double-click action, this menu entry also starts a background task,
        // after activating the view, that refreshes the sale banners for the project guessed from
        // the pane.
        rds.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(RelationalDatabaseServiceContent.class,pane);
                ExecutionUtils.runInBackground(null,
                                "",
                                false,
                                false,
                                "",
                        ()->UiUtils.updateAllSaleBanner(ProjectUtil.guessCurrentProject(pane)));
            }
        });

        miniProgram.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(CloudAppContent.class,pane);
            }
        });
        miniProgram.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(CloudAppContent.class,pane);
            }
        });

        ros.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(ResourceOrchestrationServiceContent.class,pane);
            }
        });
        // Uses the same account gate as the instance creation entry above, so with no account only
        // the dialog is shown.
        ros.getMenuActions().add(new BaseNodeMenuAction("Create Stack",null) {
            @Override
            public void performAction() {
                boolean hasAccount = AccountUtils.hasAccount();
                if (!hasAccount) {
                    NoAccountDialog dialog = new NoAccountDialog();
                    dialog.show();
                    return;
                }
                // Opens a fixed stack creation page in the browser.
                UiUtils.openLink("https://rosnext.console.aliyun.com/cn-beijing/stacks/create?spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0");
            }
        });
        ros.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(ResourceOrchestrationServiceContent.class,pane);

                // Same background banner refresh as the other view entry that has one.
                ExecutionUtils.runInBackground(null,
                                "",
                                false,
                                false,
                                "",
                        ()->UiUtils.updateAllSaleBanner(ProjectUtil.guessCurrentProject(pane)));
            }
        });

        sls.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(SLSContent.class,pane);
            }
        });
        sls.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(SLSContent.class,pane);
            }
        });

        logConsole.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                // This overload also passes the node's label as a third argument, and each of the
                // later nodes passes its own label the same way.
                UiUtils.activateContent(LogViewContent.class,pane,"Alibaba Log Console");
            }
        });
        logConsole.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(LogViewContent.class,pane,"Alibaba Log Console");
            }
        });

        fc.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(FcWindowContent.class,pane,"Alibaba Function Compute");
            }
        });
        fc.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(FcWindowContent.class,pane,"Alibaba Function Compute");
            }
        });

        rosTemplate.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(RosWindowContent.class,pane,"Alibaba ROS Templates");
            }
        });
        rosTemplate.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(RosWindowContent.class,pane,"Alibaba ROS Templates");
            }
        });


        appObserver.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(ObserverLogContent.class,pane,"应用观测器");
            }
        });
        appObserver.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(ObserverLogContent.class,pane,"应用观测器");
            }
        });

        micoService.setDoubleClickAction(new BaseNodeAction() {
            @Override
            public void performAction() {
                UiUtils.activateContent(EdasContentWindow.class,pane,"微服务");
            }
        });
        micoService.getMenuActions().add(new BaseNodeMenuAction("Open Explorer View", null) {
            @Override
            public void performAction() {
                UiUtils.activateContent(EdasContentWindow.class,pane,"微服务");
            }
        });

        // The model is set only after every node and action is wired, with the hidden node as its
        // root.
        this.setModel(new DefaultTreeModel(aliCloud));

        this.setCellRenderer(new TreeNodeRenderer());
        // Listens for presses, not clicks, so the single/double-click timing starts at the moment
        // the button goes down.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                treeMousePressed(e);
            }
        });

    }


    @Override
    public @Nullable Rectangle getPathBounds(TreePath path) {
        // Stretches each row's bounds to the full pane width while keeping its x and height.
        // JTree's getPathForLocation checks against these bounds, so it also accepts presses to
        // the right of the label; for example, a row at x=20 in a 300-pixel-wide pane now spans x
        // 20 to 319.
        Rectangle rectangle = super.getPathBounds(path);
        if (rectangle != null) {
            rectangle.setSize(pane.getWidth(), (int) rectangle.getHeight());
        }
        return rectangle;
    }

    /**
     * A single daemon thread, so pending click timers never keep the JVM alive and run one at a
     * time. Threads are named click-schedule-pool-1 and onward.
     */
    private ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(
            1, new BasicThreadFactory.Builder()
            .namingPattern("click-schedule-pool-%d").daemon(true).build());

    private void treeMousePressed(MouseEvent e) {
        // Hit-tests against the widened bounds from getPathBounds. Null means the press hit no
        // row, so nothing happens.
        final TreePath treePath = this.getPathForLocation(e.getX(), e.getY());
        if (treePath == null) {
            return;
        }
        // The node is captured per press, so a second press on a different row runs that row's
        // double-click action.
        Node node = (Node)treePath.getLastPathComponent();
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (isAlreadyOneClick) { // 双击事件
                // 此处必须先设置为false，performAction结束后才会回到正确的isAlreadyOneClick值
                isAlreadyOneClick = false;
                node.getDoubleClickAction()
                        .performAction();
            } else {
                isAlreadyOneClick = true; // 下次点击为第二次
                // Worked timing: a press at 0 ms sets the flag and schedules this check for 500
                // ms. If a press comes at 300 ms, it clears the flag and runs the double-click
                // action, so this task skips the left-click action. With no second press, the task
                // runs the left-click action at 500 ms on the scheduler thread, not the Swing
                // event thread, and a press at 700 ms starts a fresh cycle.
                executorService.schedule(() -> {
                    if (isAlreadyOneClick) {
                        node.getLeftClickAction().performAction();
                    }
                    // Reset after the check, so a press arriving after this point is treated as a
                    // first click.
                    isAlreadyOneClick = false;
                }, 500, TimeUnit.MILLISECONDS);
            }
        } else if (SwingUtilities.isRightMouseButton(e)) {
            // Nodes without menu actions get no popup, but the row is still selected below.
            if (!node.getMenuActions().isEmpty()) {
                final JPopupMenu menu = createPopupMenuForNode(node);
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
            // Selection is set after the popup is shown, whether or not a menu opened.
            this.getSelectionModel().setSelectionPath(treePath);
        }
    }

    /**
     * Builds one item per menu action, in list order. The raw Node type yields plain Objects, so
     * each one is cast to BaseNodeMenuAction, which is the only type the constructor adds to these
     * lists.
     */
    private JPopupMenu createPopupMenuForNode(Node node) {
        final JPopupMenu menu = new JPopupMenu();
        for(final Object nodeActionObj: node.getMenuActions()) {
            BaseNodeMenuAction nodeAction = (BaseNodeMenuAction) nodeActionObj;
            JMenuItem menuItem = new JMenuItem(nodeAction.getName());
            // Disabled actions still show up, greyed out, and their item does not fire them.
            menuItem.setEnabled(nodeAction.isEnabled());
            if(nodeAction.getIcon() != null) {
                menuItem.setIcon(nodeAction.getIcon());
            }
            // The action runs from the item's listener on the Swing event thread when the user
            // chooses it.
            menuItem.addActionListener(e -> nodeAction.performAction());
            menu.add(menuItem);
        }
        return menu;
    }
}
