package com.tordenix.intellij.project.fc.window;

import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.project.fc.dialog.CreateFunctionDialog;
import com.tordenix.intellij.project.fc.runner.LocalDeployRunner;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FcWindowContent extends BaseContent {
    private static Logger logger = LogManager.getLogger(FcWindowContent.class);

    /**
     * 保存fc tree选中的区域id的key
     */
    public static final String SELECTED_REGION_KEY = "FC_SELECTED_REGION_ID";
    private JPanel panel;
    private JTree tree;
    private JPanel toobar;
    private JScrollPane scrollPane;
    private JComboBox<RegionModel> regionComboBox;

    public FcWindowContent(Project project) {
        super(null, "", false);
        this.setupUI();
        this.setComponent(this.panel);
        this.setPreferredFocusableComponent(this.panel);
        ((FcTree) this.tree).setProject(project);
    }

    private void createUIComponents() {
        this.scrollPane = new JBScrollPane();
        this.regionComboBox = new CustomComboBox<>(RegionModel::getRegionName);
        this.tree = new FcTree();

        RegionWrapper.getAllRegion(RegionWrapper.RegionType.FC).forEach(regionComboBox::addItem);

        StorageUtils.getValue(SELECTED_REGION_KEY)
                .flatMap(
                        s -> IntStream
                                .iterate(0, i -> i + 1)
                                .limit(regionComboBox.getItemCount())
                                .mapToObj(regionComboBox::getItemAt)
                                .filter(r -> r.getRegionId().equals(s))
                                .findFirst()
                )
                .ifPresent(r -> regionComboBox.setSelectedItem(r));

        regionComboBox.addActionListener((e) -> {
            RegionModel selected = (RegionModel) regionComboBox.getSelectedItem();
            if (selected != null) {
                StorageUtils.setValue(SELECTED_REGION_KEY, selected.getRegionId());
            }
            FcTree fcTree = (FcTree) this.tree;
            fcTree.setAllServicesToNull();
            fcTree.getRemoteRootNode().forceUpdate();
        });

        ActionManager actionManager = ActionManager.getInstance();
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        /*
        占位icon, 1x1
         */
        actionGroup.add(new AbstractRightAlignedAction(new ImageIcon(FcTree.class.getResource("/icons/1x1.png"))) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
            }

            @Override
            protected boolean isAvailable() {
                return false;
            }
        });

        /**
         * 刷新icon
         */
        actionGroup.add(new AbstractRightAlignedAction(new ImageIcon(FcWindowFactory.class.getResource("/icons/refresh-blue.png"))) {

            @Override
            public void update(@NotNull AnActionEvent e) {
                Presentation p = e.getPresentation();
                FcTree fcTree = (FcTree) tree;
                AbstractNode node = getSelectedNodeInFcTree();
                if (node == null) {
                    p.setEnabled(false);
                    p.setDescription("");
                    return;
                }

                if (node instanceof AbstractUpdateableNode) {
                    p.setEnabled(true);
                    p.setDescription("Refresh " + node.toString());
                } else {
                    p.setEnabled(false);
                    p.setDescription("");
                }
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                AbstractNode node = getSelectedNodeInFcTree();
                if (node == null) {
                    return;
                }
                if (!(node instanceof AbstractUpdateableNode)) {
                    return;
                }

                AbstractUpdateableNode updateableNode = (AbstractUpdateableNode) node;
                updateableNode.forceUpdate();
            }
        });

        /*
        新建函数
         */
        actionGroup.add(new AbstractRightAlignedAction(new ImageIcon(FcWindowFactory.class.getResource("/icons/add.png"))) {
            {
                this.setTooltip("Create Function");
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                try {
                    CreateFunctionDialog createFunctionDialog = new CreateFunctionDialog(ProjectUtil.guessCurrentProject(panel), null);
                    createFunctionDialog.show();
                } catch (Exception e) {
                    logger.error("open create function dialog error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                }
            }
        });

        /**
         * 部署函数
         */
        actionGroup.add(new AbstractRightAlignedAction(new ImageIcon(FcWindowFactory.class.getResource("/icons/deploy.png"))) {
            @Override
            public void update(@NotNull AnActionEvent e) {
                Presentation p = e.getPresentation();
                AbstractNode node = getSelectedNodeInFcTree();
                if (node instanceof FcTree.LocalFunctionNode) {
                    FcTree.LocalFunctionNode localFunctionNode = (FcTree.LocalFunctionNode) node;
                    FunctionInfo functionInfo = (FunctionInfo) localFunctionNode.getData();
                    p.setDescription("Deploy " + functionInfo.getServiceName() + "/" + functionInfo.getFunctionName());
                } else if (node instanceof FcTree.LocalServiceNode) {
                    FcTree.LocalServiceNode localServiceNode = (FcTree.LocalServiceNode) node;
                    Map.Entry<String, List<FunctionInfo>> entry = (Map.Entry<String, List<FunctionInfo>>) localServiceNode.getData();
                    p.setDescription("Deploy " + entry.getKey());
                } else {
                    p.setDescription("Deploy");
                }
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                try {
                    AbstractNode node = getSelectedNodeInFcTree();
                    LocalDeployRunner runner;
                    if (node instanceof FcTree.LocalFunctionNode) {
                        FcTree.LocalFunctionNode localFunctionNode = (FcTree.LocalFunctionNode) node;
                        FunctionInfo functionInfo = (FunctionInfo) localFunctionNode.getData();
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(panel),
                                functionInfo.getServiceName(), functionInfo.getFunctionName());
                    } else if (node instanceof FcTree.LocalServiceNode) {
                        FcTree.LocalServiceNode localServiceNode = (FcTree.LocalServiceNode) node;
                        Map.Entry<String, List<FunctionInfo>> entry = (Map.Entry<String, List<FunctionInfo>>) localServiceNode.getData();
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(panel),
                                entry.getKey(), null);
                    } else {
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(panel), null, null);
                    }
                    runner.run();
                } catch (Exception e) {
                    logger.error("deploy error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                }
            }
        });

        ActionToolbar actionToolbar = actionManager.createActionToolbar("Alibaba Function Compute Toolbar", actionGroup, true);
        actionToolbar.setTargetComponent(this.panel);
        this.toobar = (JPanel) actionToolbar.getComponent();

    }

    /**
     * 自定义action 使刷新按钮置于最右端
     */
    private static abstract class AbstractRightAlignedAction extends AnAction implements RightAlignedToolbarAction {
        private String tooltip;

        public AbstractRightAlignedAction(Icon icon) {
            super(icon);
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
            Presentation p = e.getPresentation();
            p.setEnabled(isAvailable());
            p.setVisible(isVisible());
            if (this.tooltip != null) {
                p.setDescription(tooltip);
            }
        }

        protected boolean isAvailable() {
            return true;
        }

        protected boolean isVisible() {
            return true;
        }

        protected void setTooltip(String tooltip) {
            this.tooltip = tooltip;
        }
    }

    public FcTree getFcTree() {
        return (FcTree) this.tree;
    }


    public JComboBox<RegionModel> getRegionComboBox() {
        return this.regionComboBox;
    }

    /**
     * 获取当前选中的node
     * 如果当前没有选中的node, 则返回null
     */
    @Nullable
    private AbstractNode<?> getSelectedNodeInFcTree() {
        FcTree fcTree = (FcTree) this.tree;
        AbstractNode[] nodes = fcTree.getSelectedNodes(AbstractNode.class, null);
        if (nodes.length == 0) {
            return null;
        } else {
            return nodes[0];
        }
    }

    @Override
    protected JPanel getCenterPanel() {
        return this.panel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     */
    private void setupUI() {
        this.createUIComponents();
        JPanel panel = new JPanel();
        this.panel = panel;
        panel.setLayout(new BorderLayout(0, 0));
        JScrollPane scrollPane = this.scrollPane;
        scrollPane.setOpaque(true);
        panel.add(scrollPane, "Center");
        scrollPane.setViewportView(this.tree);
        Container container = new JPanel();
        container.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(container, "North");
        JComponent toobar = this.toobar;
        toobar.setOpaque(true);
        container.add(toobar, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, 3, 3, null, null, null));
        container.add(this.regionComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return this.panel;
    }

}
