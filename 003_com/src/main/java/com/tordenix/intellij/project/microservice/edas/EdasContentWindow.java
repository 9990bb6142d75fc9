/*
 * Builds a tool-window panel for browsing microservice namespaces by region. It has a region combo
 * box and a right-aligned refresh button on top, a hidden notice row, a help link, and an EdasTree
 * in a scroll pane. The constructor runs setupUI, which creates the combo, tree and toolbar in
 * createUIComponents and then lays them out; after that the project and API service are wired in.
 * Choosing a region stores its id under SELECTED_REGION_KEY, passes it to the tree and reloads the
 * tree, and the next window starts from that stored id. A background thread checks the current
 * account and, on the UI thread, shows either an error dialog or the notice row.
 */
package com.tordenix.intellij.project.microservice.edas;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.tree.AbstractNode;
import com.tordenix.intellij.ui.component.tree.AbstractUpdateableNode;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.Locale;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdasContentWindow extends BaseContent {

    private static final String TITLE = "微服务开发";

    private static final String TAB_NAME = "EDAS";

    /**
     * Storage key for the last chosen region id, read when the combo box is built and written on
     * each non-null selection change.
     */
    public static final String SELECTED_REGION_KEY = "EDAS_SELECTED_REGION_ID";

    private static final String MICROSERVICE_HELP_DOC = "https://help.aliyun.com/document_detail/2362369.html";

    private Project project;

    private ToolWindow toolWindow;

    private JPanel rootPanel;

    private JTree nodeTree;

    private JComboBox<RegionModel> regionComboBox;

    private JPanel toolBar;

    private JScrollPane scrollPanel;

    private JEditorPane openTipsEditorPanel;

    private JPanel openTipsPanel;

    private JScrollPane openTipsScrollPanel;

    private JButton helpBtn;

    private EdasApiService edasApiService;

    public EdasContentWindow(Project project, ToolWindow toolWindow) {
        // setupUI must come first, because every component field, including the casted nodeTree,
        // is null until it runs.
        super(null, TAB_NAME, false);
        setupUI();
        edasApiService = new EdasApiService();
        this.toolWindow = toolWindow;
        this.project = project;
        setComponent(rootPanel);
        setPreferredFocusableComponent(rootPanel);
        ((EdasTree) nodeTree).setProject(project);
        setOpenTips();
        // Runs last because the background check uses edasApiService and shows openTipsPanel, both
        // of which exist only by this point.
        checkIfAccountCorrect();
    }

    @Override
    protected JPanel getCenterPanel() {
        return rootPanel;
    }

    /**
     * Reloads the whole tree from its namespace root; any failure is printed and otherwise
     * swallowed, so callers never see an exception.
     */
    public void configAkSk(){
        try {
            if (nodeTree != null) {
                EdasTree edasTree = (EdasTree) nodeTree;
                edasTree.forceUpdate();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void checkIfAccountCorrect() {
        // The account check runs on a new plain thread because it may call the remote API, which
        // must not block the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountStore accountStore = ServiceManager.getService(AccountStore.class);
                AccountWrapper accountWrapper = accountStore.getModel();
                AccountModel accountModel = accountWrapper.getCurrentAccount();
                // A missing account, an empty key or an empty secret all end in the same error
                // dialog, which asks the user to set the keys in the plugin's Accounts settings;
                // the remote check is skipped.
                if (accountModel == null || StringUtils.isEmpty(accountModel.getAk()) || StringUtils.isEmpty(accountModel.getSecret())) {
                    alertError("您未设置阿里云AK/SK，请前往 Preferences(或Settings) -> Alibaba Cloud Toolkit -> Accounts 设置.");
                } else {
                    try{
                        boolean openEdas = edasApiService.checkIfAccountIfOpen();
                        // Only an explicit false shows the notice; an exception from the check
                        // leaves the notice hidden.
                        if (!openEdas) {
                            ApplicationManager.getApplication().invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Swing components are touched only inside invokeLater;
                                    // revalidate makes the layout give space to the 50-pixel
                                    // notice row.
                                    openTipsPanel.setVisible(true);
                                    rootPanel.revalidate();
                                }
                            }, ModalityState.any());
                        }
                    }catch (Throwable t){
                        // ignore
                    }
                }
            }
        }
        ).start();
    }

    private void alertError(String msg){
        // Posts the dialog to the UI thread so background threads can call this;
        // ModalityState.any() lets it appear even while a modal dialog is open.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, TITLE);
            }
        }, ModalityState.any());
    }

    private void setOpenTips(){
        // Starts hidden; only the account check in checkIfAccountCorrect makes the notice visible.
        openTipsPanel.setVisible(false);
        String msg = "<html>您尚未开通EDAS。企业级分布式应用服务EDAS（Enterprise Distributed Application Service）是一个应用PaaS平台，一站式集成微服务、可观测、任务调度等技术，具备丰富的开发者工具，可免费开通并托管5个实例。<a href='https://www.aliyun.com/product/edas'>进一步了解</a></html>";
        openTipsEditorPanel.setText(msg);
        openTipsEditorPanel.setForeground(JBColor.RED);
        // The listener is on the whole pane, so a click anywhere in the notice opens the product
        // page in the default browser, not only a click on the link; browse failures are ignored.
        openTipsEditorPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI("https://www.aliyun.com/product/edas"));
                } catch (Exception e1) {

                }
            }
        });
    }

    /**
     * Creates the components that setupUI places into the layout, and sets the tree's starting
     * region before any listener is attached.
     */
    private void createUIComponents() {
        // 帮助文档
        helpBtn = new JXHyperlink();
        helpBtn.setText("帮助文档");
        try {
            ((JXHyperlink) helpBtn).setURI(URI.create(MICROSERVICE_HELP_DOC));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        scrollPanel = new JBScrollPane();

        // The combo box shows each region by its display name.
        regionComboBox = new CustomComboBox<>(RegionModel::getRegionName);
        nodeTree = new EdasTree();

        RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS).forEach(regionComboBox::addItem);
        // 缓存中取region
        Optional<String> selectedRegionId = StorageUtils.getValue(SELECTED_REGION_KEY);
        // Example: with nothing stored the target is "cn-hangzhou"; with a stored id that matches
        // no item, the first item (index 0) stays selected.
        String targetRegionId = "cn-hangzhou"; // 默认选择杭州
        if (selectedRegionId.isPresent()) {
            targetRegionId = selectedRegionId.get();
        }
        RegionModel targetRegion = regionComboBox.getItemAt(0);
        for (int i = 0; i < regionComboBox.getItemCount(); i++) {
            RegionModel item = regionComboBox.getItemAt(i);
            if (targetRegionId.equals(item.getRegionId())) {
                targetRegion = item;
                break;
            }
        }
        // The selection is set before the listener below is added, so this first choice neither
        // writes storage nor forces a tree reload.
        regionComboBox.setSelectedItem(targetRegion);
        ((EdasTree) nodeTree).setRegion(EdasRegionModel.transformFromActRegion(targetRegion));

        // select combobox change will trigger all tree update
        regionComboBox.addActionListener(e -> {
            // A null selection falls back to a Hangzhou model built on the spot, and that fallback
            // is not written to storage.
            RegionModel selected = (RegionModel) regionComboBox.getSelectedItem();
            if (selected != null) {
                StorageUtils.setValue(SELECTED_REGION_KEY, selected.getRegionId());
            } else {
                selected = new RegionModel();
                selected.setRegionId("cn-hangzhou");
                selected.setRegionName("杭州");
            }
            EdasTree edasTree = (EdasTree) this.nodeTree;
            edasTree.setRegion(EdasRegionModel.transformFromActRegion(selected));
            // Changing the region reloads the tree from its root, because nodes loaded for the old
            // region no longer apply.
            edasTree.forceUpdate();
        });

        // content toolbar
        ActionManager actionManager = ActionManager.getInstance();
        DefaultActionGroup actionGroup = new DefaultActionGroup();
        // refresh action
        actionGroup.add(new AbstractRightAlignedAction(new ImageIcon(EdasContentWindow.class.getResource("/icons/refresh-blue.png"))) {
            @Override
            public void update(@NotNull AnActionEvent e) {
                Presentation p = e.getPresentation();

                EdasTree edasTree = (EdasTree) nodeTree;
                AbstractNode node = getSelectedNodeInEdasTree();
                if (node == null) {
                    p.setEnabled(false);
                    p.setDescription("");
                } else if (!(node instanceof AbstractUpdateableNode)) {
                    p.setEnabled(false);
                    p.setDescription("");
                } else {
                    p.setEnabled(true);
                    p.setDescription("Refresh " + node.toString());
                }
            }

            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // Refreshes only the selected subtree, unlike a region change, which reloads from
                // the root.
                AbstractNode node = getSelectedNodeInEdasTree();
                if (node == null) {
                    return;
                }
                if (!(node instanceof AbstractUpdateableNode)) {
                    return;
                }
                AbstractUpdateableNode<?> updateableNode = (AbstractUpdateableNode<?>) node;
                updateableNode.forceUpdate();

            }
        });
        ActionToolbar actionToolbar = actionManager.createActionToolbar("Alibaba EDAS Toolbar", actionGroup, true);
        actionToolbar.setTargetComponent(rootPanel);
        // The toolbar component is embedded straight into the grid layout, which is why it is kept
        // as a JPanel field.
        toolBar = (JPanel) actionToolbar.getComponent();
    }

    @Nullable
    private AbstractNode<?> getSelectedNodeInEdasTree() {
        EdasTree edasTree = (EdasTree) nodeTree;
        AbstractNode[] nodes = edasTree.getSelectedNodes(AbstractNode.class, null);
        if (nodes.length == 0) {
            return null;
        }
        return nodes[0];
    }

    /**
     * Builds the component layout of this content.
     *
     * @noinspection ALL
     */
    private void setupUI() {
        // Runs first because the layout below adds regionComboBox, toolBar, helpBtn, scrollPanel
        // and nodeTree, which this call creates.
        createUIComponents();
        JPanel panel1 = new JPanel();
        rootPanel = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        Container container1 = new JPanel();
        // Grid of three rows by two columns: the combo box and toolbar share row 0, the notice
        // spans row 1, and the help link row spans row 2.
        container1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(container1, BorderLayout.NORTH);
        container1.add(regionComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        container1.add(toolBar, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        openTipsPanel = new JPanel();
        openTipsPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        openTipsPanel.setVisible(false);
        // The notice row is fixed at 50 pixels high through its minimum and preferred sizes.
        container1.add(openTipsPanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, new Dimension(-1, 50), new Dimension(-1, 50)));
        openTipsScrollPanel = new JScrollPane();
        openTipsPanel.add(openTipsScrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(-1, 50), new Dimension(-1, 50)));
        openTipsEditorPanel = new JEditorPane();
        openTipsEditorPanel.setContentType("text/html");
        Font openTipsEditorPanelFont = getFont("Dialog", -1, 12, openTipsEditorPanel.getFont());
        if (openTipsEditorPanelFont != null) {
            openTipsEditorPanel.setFont(openTipsEditorPanelFont);
        }
        openTipsEditorPanel.setMaximumSize(new Dimension(2147483647, 50));
        openTipsEditorPanel.setPreferredSize(new Dimension(1, 50));
        // Makes the HTML text use the component's own font and foreground colour, so the 12-point
        // font and the red colour set in setOpenTips take effect.
        openTipsEditorPanel.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
        openTipsScrollPanel.setViewportView(openTipsEditorPanel);
        Container container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container1.add(container2, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        helpBtn.setText("帮助文档");
        container2.add(helpBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // The spacer takes the spare width in column 0, which pushes the help link to the right
        // edge.
        final Spacer spacer1 = new Spacer();
        container2.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        panel1.add(scrollPanel, BorderLayout.CENTER);
        scrollPanel.setViewportView(nodeTree);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

    /**
     * Returns null when there is no current font, and callers keep the existing font in that case;
     * a negative style or size means keep the current one.
     */
    private Font getFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            // The requested family is used only if it can draw both 'a' and '1'; otherwise the
            // current font's name is kept.
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        // Example: getFont("Dialog", -1, 12, f) keeps f's style and uses size 12.
        Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
        boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
        // Off macOS, StyleContext supplies a font that can fall back to other fonts for missing
        // glyphs; on macOS a plain Font is built.
        Font fontWithFallback = isMac
                ? new Font(font.getFamily(), font.getStyle(), font.getSize())
                : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
        // Wrapping in FontUIResource marks the font as coming from the look and feel, so a
        // look-and-feel update may replace it.
        return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
    }

    /**
     * Implementing RightAlignedToolbarAction places the action at the right end of the toolbar.
     * The base update drives enabled state, visibility and tooltip through overridable hooks.
     */
    private abstract static class AbstractRightAlignedAction extends AnAction implements RightAlignedToolbarAction {

        private String tooltip;

        public AbstractRightAlignedAction(Icon icon) {
            super(icon);
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
            Presentation p = e.getPresentation();
            p.setEnabled(isAvailable());
            p.setVisible(isVisible());
            // A null tooltip leaves whatever description the presentation already has.
            if (null != tooltip) {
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
}
