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
import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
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

public class FcWindowContent extends ContentImpl {

    private static Logger logger = LogManager.getLogger(FcWindowContent.class);

    public static final String SELECTED_REGION_KEY = "FC_SELECTED_REGION_ID";

    private JPanel panel;

    private JTree tree;

    private JPanel toobar;

    private JScrollPane scrollPane;

    private JComboBox<RegionModel> regionComboBox;

    public FcWindowContent(Project project) {
        super(null, "", false);
        $$$setupUI$$$();
        setComponent(panel);
        setPreferredFocusableComponent(panel);
        ((FcTree) tree).setProject(project);
    }

    private void createUIComponents() {

        this.scrollPane = new JBScrollPane();

        regionComboBox = new CustomComboBox<>(RegionModel::getRegionName);
        tree = new FcTree();

        {
            // set region
            RegionWrapper.getAllRegion(RegionWrapper.RegionType.FC).forEach(regionComboBox::addItem);
            StorageUtils.getValue(SELECTED_REGION_KEY)
                    .flatMap(s ->
                            IntStream.iterate(0, i -> i + 1)
                                    .limit(regionComboBox.getItemCount())
                                    .mapToObj(idx -> (RegionModel) regionComboBox.getItemAt(idx))
                                    .filter(r -> r.getRegionId().equals(s))
                                    .findFirst()
                    )
                    .ifPresent(r -> regionComboBox.setSelectedItem(r));

            // listener
            regionComboBox.addActionListener((e) -> {
                RegionModel selected = ((RegionModel) regionComboBox.getSelectedItem());
                if (selected != null) {
                    StorageUtils.setValue(SELECTED_REGION_KEY, selected.getRegionId());
                }
                FcTree fcTree = (FcTree) tree;
                fcTree.setAllServicesToNull();
                fcTree.getRemoteRootNode().forceUpdate();
            });
        }

        ActionManager actionManager = ActionManager.getInstance();
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        actionGroup.add(new AbstractRightAlignedAction(new ImageIcon(FcTree.class.getResource("/icons/1x1.png"))) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
            }

            @Override
            protected boolean isAvailable() {
                return false;
            }
        });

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
                if (!(node instanceof AbstractUpdateableNode)) {
                    p.setEnabled(false);
                    p.setDescription("");
                } else {
                    p.setEnabled(true);
                    p.setDescription("Refresh " + node.toString());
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
        {
            AbstractRightAlignedAction action = new AbstractRightAlignedAction(new ImageIcon(FcWindowFactory.class.getResource("/icons/add.png"))) {
                {
                    setTooltip("Create Function");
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
            };
            actionGroup.add(action);
        }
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
                    Map.Entry<String, List<FunctionInfo>> entry = (Map.Entry) localServiceNode.getData();
                    p.setDescription("Deploy " + entry.getKey());
                } else {
                    p.setDescription("Deploy");
                }
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                try {
                    final LocalDeployRunner runner;
                    AbstractNode node = getSelectedNodeInFcTree();
                    if (node instanceof FcTree.LocalFunctionNode) {
                        FcTree.LocalFunctionNode localFunctionNode = (FcTree.LocalFunctionNode) node;
                        FunctionInfo functionInfo = (FunctionInfo) localFunctionNode.getData();
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(panel), functionInfo.getServiceName(), functionInfo.getFunctionName());
                    } else if (node instanceof FcTree.LocalServiceNode) {
                        FcTree.LocalServiceNode localServiceNode = (FcTree.LocalServiceNode) node;
                        Map.Entry<String, List<FunctionInfo>> entry = (Map.Entry) localServiceNode.getData();
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(panel), entry.getKey(), null);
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
        actionToolbar.setTargetComponent(panel);
        toobar = (JPanel) actionToolbar.getComponent();
    }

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
            if (tooltip != null) {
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
        return (FcTree) tree;
    }

    public JComboBox<RegionModel> getRegionComboBox() {
        return regionComboBox;
    }

    @Nullable
    private AbstractNode<?> getSelectedNodeInFcTree() {
        FcTree fcTree = (FcTree) tree;
        Object[] nodes = fcTree.getSelectedNodes(AbstractNode.class, null);
        if (nodes.length == 0) {
            return null;
        }
        return (AbstractNode) nodes[0];
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        final JScrollPane scrollPane1 = this.scrollPane;
        scrollPane1.setOpaque(true);
        panel.add(scrollPane1, BorderLayout.CENTER);
        scrollPane1.setViewportView(tree);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, BorderLayout.NORTH);
        final JComponent component1 = this.toobar;
        component1.setOpaque(true);
        panel1.add(component1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panel1.add(regionComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
