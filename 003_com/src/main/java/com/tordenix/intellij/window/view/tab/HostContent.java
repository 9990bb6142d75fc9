package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.host.service.TagService;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.project.observer.window.dialog.ChooseProcessDialog;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.dialog.AddVmDialog;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.table.CopyableJXHyperlink;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.VmTabTableButtons;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;

public class HostContent extends BaseContent {

    private static Logger logger = LogManager.getLogger(HostContent.class);

    private static int PAGE_NUMBER = 1;
    private static int PAGE_SIZE = 999;

    private JPanel container;
    private JPanel top;
    private JComboBox tag;
    private JTextField textSearch;
    private JButton buttonSearch;
    private JButton buttonAddHost;
    private JPanel center;
    private JScrollPane scrollPanel;
    private JTable table;
    private List<Host> hostInstanceStore;
    private JPanel noHostInstance;
    private JButton buttonShowAddHost;
    private JLabel noHostInstanceTips;
    private JPanel footer;
    private JLabel tips;

    private HostService hostService;
    private TagService tagService;

    private Project project;

    public HostContent(Project project) {
        super(null, "Host", false);
        $$$setupUI$$$();

        hostInstanceStore = new ArrayList<>();
        hostService = ServiceManager.getService(PersistService.class).getHostService();
        tagService = ServiceManager.getService(PersistService.class).getTagService();

        try {
            refreshTagComboBox();
        } catch (Exception e) {
            logger.debug(e);
            throw new RuntimeException(e);
        }

        this.project = project;

        addListeners();
        loadHostInstanceList("");
        showBottom();
    }

    @Override
    protected JPanel getCenterPanel() {
        return this.container;
    }

    private void createUIComponents() {
        List<String> columnName = Arrays.asList("IP", "Tag", "Description", "Actions");

        table = new CustomPageTable<Host>(columnName, new ArrayList<Host>(), CustomPageTable.PAGE_SIZE,
                // IP
                host -> {
                    String text = host.getAddress() + " : " + host.getPort();
                    return new CopyableJXHyperlink(jxHyperlink -> {
                        jxHyperlink.setText(text);
                        jxHyperlink.setClickedColor(jxHyperlink.getUnclickedColor());
                        jxHyperlink.addActionListener(e -> {
                            PropertiesDialog dialog = new PropertiesDialog(new Machine(host),
                                    this.project);
                            dialog.show();
                        });
                        return jxHyperlink;
                    }, host.getAddress()).getPanel();
                },
                // 标签
                host -> {
                    if (host.getTag() == null) {
                        return new JBLabel();
                    }
                    return new JBLabel(host.getTag().getName());
                },
                // 描述
                host -> {
                    if (host.getRemark() == null) {
                        return new JBLabel();
                    }
                    return new JBLabel(host.getRemark());
                },
                // actions
                host -> new VmTabTableButtons(host).getPanel());

        adjustTableStyle();

        scrollPanel = new JBScrollPane(table);
        scrollPanel.setAutoscrolls(true);

        tag = new CustomComboBox<Tag>(Tag::getName, 100);
        Tag defaultTag = new Tag();
        defaultTag.setName("<None>");
        ((CustomComboBox<Tag>) tag).setDefaultElement(defaultTag);

        buttonShowAddHost = new JXHyperlink();
        buttonShowAddHost.setText("add host");
        ((JXHyperlink) buttonShowAddHost).setClickedColor(((JXHyperlink) buttonShowAddHost).getUnclickedColor());

        tips = new JBLabel("等待数据加载...");
    }

    private void adjustTableStyle() {
        TableColumn tableColumn = table.getColumnModel().getColumn(3);
        tableColumn.setMinWidth(450);
        tableColumn.setMaxWidth(550);
    }

    public void refreshTagComboBox() throws Exception {
        List<Tag> tagList = tagService.list();
        tag.removeAllItems();
        tagList.forEach(tag::addItem);
    }

    public void loadHostInstanceList(String keyWord) {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                ExecutionUtils.invokeLater(() -> {
                    tips.setText("数据加载中...");
                });
                try {
                    Tag selectedItem = (Tag) tag.getSelectedItem();
                    int tagId = -1;
                    if (selectedItem != null) {
                        tagId = selectedItem.getId();
                    }
                    hostInstanceStore = hostService.serachHost(MachineType.HOST.id,
                            PAGE_NUMBER, PAGE_SIZE, tagId, keyWord);
                    showBottom();
                } catch (Exception e) {
                    logger.debug(e);
                    throw new RuntimeException(e);
                } finally {
                    ExecutionUtils.invokeLater(() -> ((CustomPageTable<Host>) table)
                            .reloadTableData(customPageTable -> hostInstanceStore));
                }
                ExecutionUtils.invokeLater(() -> {
                    tips.setText("数据加载完毕");
                });
                return null;
            }
        }.execute();

    }

    private void showBottom() {
        if (hostInstanceStore.isEmpty()) {
            noHostInstance.setVisible(true);
            tips.setVisible(false);
        } else {
            noHostInstance.setVisible(false);
            tips.setVisible(true);
        }
    }

    private void addListeners() {
        tag.addActionListener(e -> loadHostInstanceList(""));

        buttonAddHost.addActionListener(e -> {
            PluginUtils.stat(EventTypeEnum.ADD_HOST);
            ExecutionUtils.invokeLater(() -> {
                PluginUtils.stat(EventTypeEnum.ADD_HOST);
                AddVmDialog addVmDialog = new AddVmDialog(project);
                addVmDialog.show();
            });
        });

        buttonShowAddHost.addActionListener(e -> ExecutionUtils.invokeLater(() -> {
            PluginUtils.stat(EventTypeEnum.ADD_HOST);
            AddVmDialog addVmDialog = new AddVmDialog(project);
            addVmDialog.show();
        }));

        buttonSearch.addActionListener(e -> {
            PluginUtils.stat(EventTypeEnum.SEARCH_VIEW);
            String keyWord = textSearch.getText();
            loadHostInstanceList(keyWord);
        });
    }

    public void removeHost(Host host) {
        try {
            hostService.delete(host.getId());
        } catch (Exception e) {
            logger.debug(e);
            throw new RuntimeException(e);
        }
    }

    /** App Observer on the host selected in the list: its process chooser, or a tip to select one first. */
    public void showObserverTip() {
        int row = table.getSelectedRow();
        if (row < 0) {
            NotificationService.getInstance(project).balloonInfo("应用观测器", "请先在列表中选中要观测的主机，再点应用观测器的 HOST");
            return;
        }
        Host host = ((CustomPageTable<Host>) table).getCustomTableModel().getData().get(row);
        new ChooseProcessDialog(project, new Machine(host)).show();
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
        container = new JPanel();
        container.setLayout(
                new GridLayoutManager(3, 1, new Insets(10, 10, 5, 10), -1, 5, false,
                        false));
        top = new JPanel();
        top.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(top,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH,
                        GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        null, null, null, 0, true));
        top.add(tag, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        textSearch = new JTextField();
        textSearch.setText("");
        top.add(textSearch,
                new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                        GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        buttonSearch = new JButton();
        buttonSearch.setText("Search");
        top.add(buttonSearch, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonAddHost = new JButton();
        buttonAddHost.setText("Add Host");
        top.add(buttonAddHost, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        center = new JPanel();
        center.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(center, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK
                | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null, null, null));
        center.add(scrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK
                | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW
                | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null));
        scrollPanel.setViewportView(table);
        footer = new JPanel();
        footer.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(footer,
                new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_SOUTH,
                        GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null,
                        null, null, 0, true));
        noHostInstance = new JPanel();
        noHostInstance.setLayout(
                new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 10, -1, true,
                        false));
        footer.add(noHostInstance,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTH,
                        GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null,
                        null, null, 0, true));
        noHostInstanceTips = new JLabel();
        noHostInstanceTips.setHorizontalAlignment(4);
        noHostInstanceTips.setText("No machine, please ");
        noHostInstance.add(noHostInstanceTips,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, 0,
                        GridConstraints.SIZEPOLICY_FIXED, 0, null, null, null));
        buttonShowAddHost.setHorizontalAlignment(2);
        buttonShowAddHost.setText("add host");
        noHostInstance.add(buttonShowAddHost,
                new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                        GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tips = new JLabel();
        tips.setText("数据加载中...");
        footer.add(tips, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, 0,
                GridConstraints.SIZEPOLICY_FIXED, 0, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

}
