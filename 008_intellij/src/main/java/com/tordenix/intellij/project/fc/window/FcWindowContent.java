/*
 * Builds a tool-window panel with a region picker and a right-aligned toolbar above a scrollable
 * FcTree. The constructor calls setupUI, which first runs createUIComponents to build the tree,
 * combo box, scroll pane and toolbar, then arranges them inside the root panel. Choosing a region
 * stores its id through StorageUtils and reloads the remote part of the tree. The toolbar actions
 * all read the first selected tree node and then refresh it, open the create-function dialog, or
 * start a local deploy that is narrowed to the selected service or function.
 */
package com.tordenix.intellij.project.fc.window;

import com.tordenix.commons.function.FunctionInfo;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.project.fc.dialog.CreateFunctionDialog;
import com.tordenix.intellij.project.fc.runner.LocalDeployRunner;
import com.tordenix.intellij.project.fc.window.FcTree.AbstractNode;
import com.tordenix.intellij.project.fc.window.FcTree.AbstractUpdateableNode;
import com.tordenix.intellij.project.fc.window.FcTree.LocalFunctionNode;
import com.tordenix.intellij.project.fc.window.FcTree.LocalServiceNode;
import com.tordenix.intellij.ui.component.CustomComboBox;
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
import java.util.Optional;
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

    /**
     * Storage key under which the id of the last chosen region is saved and later read back to
     * restore the selection.
     */
    public static final String SELECTED_REGION_KEY = "FC_SELECTED_REGION_ID";

    private JPanel panel;

    private JTree tree;

    /**
     * Holds the toolbar component produced by the ActionToolbar, which setupUI places next to the
     * region combo box.
     */
    private JPanel toobar;

    private JScrollPane scrollPane;

    private JComboBox<RegionModel> regionComboBox;

    public FcWindowContent(Project project) {
        // The content starts with no component; the real root panel is attached after setupUI has
        // built it.
        super(null, "", false);
        // Must run before setComponent and the tree cast below, because panel and tree are null
        // until setupUI builds them.
        setupUI();
        setComponent(panel);
        setPreferredFocusableComponent(panel);
        ((FcTree) tree).setProject(project);
    }

    /**
     * Creates the custom components that setupUI lays out, so it has to finish before any layout
     * code touches these fields.
     */
    private void createUIComponents() {
        scrollPane = new JBScrollPane();
        regionComboBox = new CustomComboBox<>(RegionModel::getRegionName);
        tree = new FcTree();
        // 地域填充
        RegionWrapper.getAllRegion(RegionWrapper.RegionType.FC).forEach(regionComboBox::addItem);
        // 选择上次保存到region
        Optional<RegionModel> regionModelOptional =
                StorageUtils.getValue(SELECTED_REGION_KEY).flatMap(s ->
                        IntStream.iterate(0, i -> i + 1)
                                .limit(regionComboBox.getItemCount()).mapToObj(regionComboBox::getItemAt)
                                .filter(r -> r.getRegionId().equals(s))
                                .findFirst()
                );
        regionModelOptional.ifPresent(r -> regionComboBox.setSelectedItem(r));
        // 地域选择联动
        regionComboBox.addActionListener(e -> {
            RegionModel selected = (RegionModel) regionComboBox.getSelectedItem();
            if (selected != null) {
                // A null selection skips saving but still falls through to the tree reload below.
                StorageUtils.setValue(SELECTED_REGION_KEY, selected.getRegionId());
            }
            FcTree fcTree = (FcTree) this.tree;
            // Clears the cached services first so the forced update of the remote root loads them
            // again for the newly chosen region.
            fcTree.setAllServicesToNull();
            fcTree.getRemoteRootNode().forceUpdate();
        });

        ActionManager actionManager = ActionManager.getInstance();
        // 定义工具栏事件
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        // fill-placeholder
        actionGroup.add(new AbstractRightAlignedAction(
                new ImageIcon(FcTree.class.getResource("/icons/1x1.png"))) {

            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {

            }

            @Override
            protected boolean isAvailable() {
                return false;
            }

        });
        actionGroup.add(new AbstractRightAlignedAction(
                new ImageIcon(FcWindowFactory.class.getResource("/icons/refresh-blue.png"))) {

            // Enabled only when the first selected node is an AbstractUpdateableNode; its
            // description then reads "Refresh " followed by the node's text.
            @Override
            public void update(@NotNull AnActionEvent e) {
                final Presentation p = e.getPresentation();
                FcTree fcTree = (FcTree) FcWindowContent.this.tree;
                AbstractNode node = FcWindowContent.this.getSelectedNodeInFcTree();
                if (node == null) {
                    p.setEnabled(false);
                    p.setDescription(null);
                } else if (!(node instanceof AbstractUpdateableNode)) {
                    p.setEnabled(false);
                    p.setDescription(null);
                } else {
                    p.setEnabled(true);
                    p.setDescription("Refresh " + node.toString());
                }
            }

            // Repeats the null and type checks from update, so a call with no selection or a node
            // that cannot be updated does nothing.
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                AbstractNode selectedNode = FcWindowContent.this.getSelectedNodeInFcTree();
                if (selectedNode == null) {
                    return;
                }
                if (!(selectedNode instanceof AbstractUpdateableNode)) {
                    return;
                }
                AbstractUpdateableNode updateableNode = ((AbstractUpdateableNode) selectedNode);
                updateableNode.forceUpdate();
            }
        });
        // create-function
        actionGroup.add(new AbstractRightAlignedAction(
                new ImageIcon(FcWindowFactory.class.getResource("/icons/add.png"))) {

            {
                // The tooltip is set in the initializer so the base update copies it into the
                // description every time the toolbar refreshes.
                setTooltip("Create Function");
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                // Any failure while building or showing the dialog is logged and reported to the
                // user as a translated error message instead of being thrown.
                try {
                    CreateFunctionDialog createFunctionDialog =
                            new CreateFunctionDialog(ProjectUtil.guessCurrentProject(FcWindowContent.this.panel),
                                    null);
                    createFunctionDialog.show();
                } catch (Exception e) {
                    logger.error("open create function dialog error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                }
            }

        });
        // deploy-function
        actionGroup.add(new AbstractRightAlignedAction(
                new ImageIcon(FcWindowFactory.class.getResource("/icons/deploy.png"))) {

            // Overrides the base update without calling it, so only the description changes here:
            // for a function node in service "svc" named "fn" it becomes "Deploy svc/fn", for a
            // service node it becomes "Deploy " plus the map entry key, and otherwise it is plain
            // "Deploy".
            @Override
            public void update(@NotNull AnActionEvent e) {
                final Presentation p = e.getPresentation();
                AbstractNode node = FcWindowContent.this.getSelectedNodeInFcTree();
                if (node instanceof LocalFunctionNode) {
                    @SuppressWarnings("unchecked")
                    LocalFunctionNode localFunctionNode = ((LocalFunctionNode) node);
                    FunctionInfo functionInfo = localFunctionNode.getData();
                    p.setDescription("Deploy " + functionInfo.getServiceName() + "/" + functionInfo.getFunctionName());
                } else if (node instanceof LocalServiceNode) {
                    //noinspection unchecked
                    LocalServiceNode localServiceNode = ((LocalServiceNode) node);
                    // A service node's data is treated as a map entry whose key is the service
                    // name and whose value holds that service's functions.
                    Map.Entry<String, List<FunctionInfo>> entry = (Map.Entry<String, List<FunctionInfo>>) localServiceNode
                            .getData();
                    p.setDescription("Deploy " + entry.getKey());
                } else {
                    p.setDescription("Deploy");
                }
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                try {
                    AbstractNode node = FcWindowContent.this.getSelectedNodeInFcTree();
                    // The scope of the deploy follows the selection: a function node passes its
                    // service and function names, a service node passes only the service name with
                    // a null function, and any other selection passes null for both.
                    LocalDeployRunner runner;
                    if (node instanceof LocalFunctionNode) {
                        @SuppressWarnings("unchecked")
                        LocalFunctionNode localFunctionNode = ((LocalFunctionNode) node);
                        FunctionInfo functionInfo = localFunctionNode.getData();
                        //noinspection ConstantConditions
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(FcWindowContent.this.panel),
                                functionInfo.getServiceName(), functionInfo.getFunctionName());
                    } else if (node instanceof LocalServiceNode) {
                        //noinspection unchecked
                        LocalServiceNode localServiceNode = ((LocalServiceNode) node);
                        Map.Entry<String, List<FunctionInfo>> entry = (Map.Entry<String, List<FunctionInfo>>) localServiceNode
                                .getData();
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(FcWindowContent.this.panel),
                                entry.getKey(), null);
                    } else {
                        runner = new LocalDeployRunner(ProjectUtil.guessCurrentProject(FcWindowContent.this.panel),
                                null, null);
                    }
                    // Errors from building or running the deploy are logged and shown as a
                    // translated message, so they never leave the action.
                    runner.run();
                } catch (Exception e) {
                    logger.error("deploy error", e);
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
                }
            }

        });
        ActionToolbar actionToolbar =
                actionManager.createActionToolbar("Alibaba Function Compute Toolbar", actionGroup, true);
        actionToolbar.setTargetComponent(panel);
        // The toolbar's component is cast to JPanel and stored so setupUI can place it in the
        // header row.
        toobar = (JPanel) actionToolbar.getComponent();
    }

    /**
     * Base for every toolbar action here: update reads the isAvailable and isVisible hooks and the
     * optional tooltip, and subclasses override the hooks or update itself.
     */
    private static abstract class AbstractRightAlignedAction extends AnAction implements RightAlignedToolbarAction {

        private String tooltip;

        public AbstractRightAlignedAction(Icon icon) {
            super(icon);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void update(@NotNull AnActionEvent e) {
            final Presentation p = e.getPresentation();
            p.setEnabled(isAvailable());
            p.setVisible(isVisible());
            // A null tooltip leaves the description that is already on the presentation unchanged.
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

    /**
     * Returns the first selected AbstractNode, or null when nothing is selected; when several
     * nodes are selected, the rest are ignored.
     */
    @Nullable
    private AbstractNode<?> getSelectedNodeInFcTree() {
        FcTree fcTree = (FcTree) this.tree;
        AbstractNode[] nodes = fcTree.getSelectedNodes(AbstractNode.class, null);
        if (nodes.length == 0) {
            return null;
        }
        return nodes[0];
    }

    private void setupUI() {
        // Builds the components first, because the layout code below reads scrollPane, tree,
        // toobar and regionComboBox and would fail if they were still null.
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        final JScrollPane scrollPane1 = scrollPane;
        scrollPane1.setOpaque(true);
        panel.add(scrollPane1, BorderLayout.CENTER);
        // The tree fills the center of the root panel through the scroll pane, and a header row
        // holding the controls sits to the north.
        scrollPane1.setViewportView(tree);
        final JPanel panel1 = new JPanel();
        // A header grid of one row and two columns, with no insets, holds the region combo box in
        // column 0 and the toolbar in column 1.
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, BorderLayout.NORTH);
        final JComponent component1 = toobar;
        component1.setOpaque(true);
        panel1.add(component1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        // The combo box is anchored west, can grow horizontally and has a fixed vertical size.
        panel1.add(regionComboBox,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * Exposes the root panel that setupUI builds.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
