package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.host.service.TagService;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.AutoHeightScrollPane;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.dialog.AddVmDialog;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.table.VmTabTableButtons;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXHyperlink;

@Deprecated
public class VmTabContent extends ContentImpl {

    private static final int PAGE_SIZE = 5;
    private List<Host> instances;
    private JPanel panel;
    private JButton addHostButton;
    private JComboBox<Tag> tagComboBox;
    private JButton searchButton;
    private JTable vmTable;
    private JButton nextButton;
    private JButton lastButton;
    private JButton addHostButton2;
    private JTextField ipTextField;
    private JScrollPane scrollPane;
    private JPanel noMachinePanel;
    private JPanel saleInfoPanel;

    private HostService hostService;
    private TagService tagService;
    private int pageNum;
    private String queryStr;

    public List<Host> getInstances() {
        return instances;
    }

    public JPanel getSaleInfoPanel() {
        return saleInfoPanel;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public VmTabContent() {
        super(null, "Host", false);
        $$$setupUI$$$();
        this.instances = new ArrayList<>();
        this.pageNum = 1;


        addListeners();

        hostService = ServiceManager.getService(PersistService.class).getHostService();
        tagService = ServiceManager.getService(PersistService.class).getTagService();
        try {
            refreshTagComboBox();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.refresh();

    }

    @SuppressWarnings("unchecked")
    public void refreshTagComboBox() throws Exception {
        List<Tag> tags = tagService.list();
        this.tagComboBox.removeAllItems();
        tags.forEach(this.tagComboBox::addItem);
    }

    private void addListeners() {
        this.addHostButton.addActionListener(e -> {
            ExecutionUtils.invokeLater(() -> {
                PluginUtils.stat(EventTypeEnum.ADD_HOST);
                AddVmDialog addVmDialog = new AddVmDialog(ProjectUtil.guessCurrentProject(this.panel));
                addVmDialog.show();
            });
        });
        this.addHostButton2.addActionListener(e -> {
            ExecutionUtils.invokeLater(() -> {
                PluginUtils.stat(EventTypeEnum.ADD_HOST);
                AddVmDialog addVmDialog = new AddVmDialog(ProjectUtil.guessCurrentProject(this.panel));
                addVmDialog.show();
            });
        });
        this.lastButton.addActionListener(e -> {
            this.pageNum--;
            this.refresh();
        });
        this.nextButton.addActionListener(e -> {
            this.pageNum++;
            this.refresh();
        });

        ((CustomComboBox<Tag>) this.tagComboBox).addSelectionListener(e -> {
            this.pageNum = 1;
            this.refresh();
        });

        this.searchButton.addActionListener(e -> {
            PluginUtils.stat(EventTypeEnum.SEARCH_VIEW);
            this.queryStr = this.ipTextField.getText();
            this.pageNum = 1;
            this.refresh();
        });
    }

    private int getTagId() {
        Tag tag = (Tag) this.tagComboBox.getSelectedItem();
        int tagId = -1;
        if (tag != null) {
            tagId = tag.getId();
        }
        return tagId;
    }

    public void removeHost(final Host host) {
        try {
            hostService.delete(host.getId());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void refresh() {
        int count;
        try {
            this.instances = hostService.list(MachineType.HOST.id, this.pageNum, PAGE_SIZE, this.getTagId(), this.queryStr);
            count = hostService.count(MachineType.HOST.id, this.getTagId(), this.queryStr);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        int totalPageNum = (int) Math.ceil((double) count / (double) PAGE_SIZE);
        if (totalPageNum == 0) {
            totalPageNum = 1;
        }
        if (this.pageNum == 1) {
            this.lastButton.setEnabled(false);
        } else {
            this.lastButton.setEnabled(true);
        }
        if (this.pageNum >= totalPageNum) {
            this.nextButton.setEnabled(false);
        } else {
            this.nextButton.setEnabled(true);
        }
        if (this.instances.isEmpty()) {
            this.noMachinePanel.setVisible(true);
        } else {
            this.noMachinePanel.setVisible(false);
        }

        ((CustomCellTable<Host>) this.vmTable).setData(this.instances);
        ((CustomCellTable<Host>)this.vmTable).dataUpdated();
    }

    public JComponent getComponent() {
        return this.panel;
    }

    private void createUIComponents() {
        this.vmTable = new CustomCellTable<Host>(Collections.emptyList(),
                Arrays.asList("IP", "Tag", "Actions"),
                h -> {
                    JXHyperlink link = new JXHyperlink();
                    link.setText(h.getAddress() + " : " + h.getPort());
                    link.setClickedColor(link.getUnclickedColor());
                    link.addActionListener(e -> {
                        PropertiesDialog dialog = new PropertiesDialog(new Machine(h), ProjectUtil.guessCurrentProject(this.panel));
                        dialog.show();
                    });
                    return link;
                },
                h -> {
                    if (h.getTag() == null) {
                        return new JBLabel();
                    }
                    return new JBLabel(h.getTag().getName());
                },
                h -> new VmTabTableButtons(h).getPanel());
        ((CustomCellTable<Host>) this.vmTable).setLastColumnWidth(300);
        this.scrollPane = new AutoHeightScrollPane(this.vmTable, PAGE_SIZE);

        this.addHostButton2 = new JXHyperlink();
        this.addHostButton2.setText("add host");
        ((JXHyperlink) this.addHostButton2).setClickedColor(((JXHyperlink) this.addHostButton2).getUnclickedColor());

        this.tagComboBox = new CustomComboBox<>(Tag::getName, 100);
        Tag defaultTag = new Tag();
        defaultTag.setName("<None>");
        ((CustomComboBox<Tag>) this.tagComboBox).setDefaultElement(defaultTag);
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
        panel.setLayout(new GridLayoutManager(5, 1, new Insets(10, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        panel1.add(tagComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        ipTextField = new JTextField();
        panel1.add(ipTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        searchButton = new JButton();
        searchButton.setText("Search");
        panel1.add(searchButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        addHostButton = new JButton();
        addHostButton.setText("Add Host");
        panel1.add(addHostButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        panel2.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane.setViewportView(vmTable);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        panel3.add(panel4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        lastButton = new JButton();
        lastButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        lastButton.setPreferredSize(new Dimension(30, 30));
        lastButton.setText("");
        panel4.add(lastButton);
        nextButton = new JButton();
        nextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        nextButton.setPreferredSize(new Dimension(30, 30));
        nextButton.setText("");
        panel4.add(nextButton);
        noMachinePanel = new JPanel();
        noMachinePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel3.add(noMachinePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setHorizontalAlignment(4);
        label1.setText("No machine, please ");
        noMachinePanel.add(label1);
        final AbstractButton addHostLink = addHostButton2;
        addHostLink.setHorizontalAlignment(2);
        addHostLink.setText("add host");
        noMachinePanel.add(addHostLink);
        saleInfoPanel = new JPanel();
        saleInfoPanel.setLayout(new GridBagLayout());
        saleInfoPanel.setVisible(false);
        panel.add(saleInfoPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
