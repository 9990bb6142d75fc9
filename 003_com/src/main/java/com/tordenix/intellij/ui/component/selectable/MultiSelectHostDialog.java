package com.tordenix.intellij.ui.component.selectable;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.util.observable.CheckBoxProperty;
import com.tordenix.commons.util.observable.ObjectProp;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.CustomComboBox2;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.dialog.AddVmDialog;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.Nullable;

public class MultiSelectHostDialog extends DialogWrapper {
    private static Logger logger = LogManager.getLogger(MultiSelectHostDialog.class);

    private static final int PAGE_SIZE = 5;

    private int curPage = 0;

    private List<CheckBoxProperty<Host>> hostProps;

    private final ObjectProp<Tag> selectedTag;

    private JComboBox<Tag> tagComboBox;
    private JTextField ipTextField;
    private JButton searchButton;
    private JTable hostTable;
    private JButton prevButton;
    private JButton nextButton;
    private JButton addHostButton;
    private JPanel panel;
    private JButton manageHostButton;
    private Project project;

    public MultiSelectHostDialog(@Nullable Project project) {
        super(project);
        $$$setupUI$$$();
        selectedTag = new ObjectProp<>();
        setTitle("Select Host");
        setOKButtonText("Select");
        this.project = project;

        try {
            hostProps =
                    ServiceManager.getService(PersistService.class).getHostService()
                            .list(MachineType.HOST.id, 1, 9999, 0, null).stream()
                            .map(CheckBoxProperty::new)
                            .collect(Collectors.toList());
        } catch (Exception e) {
            logger.debug("get host error", e);
            hostProps = Collections.emptyList();
        }
        addListeners();
        tagOrSearchClicked();

        init();
    }

    private void addListeners() {
        selectedTag.set(((CustomComboBox2<Tag>) tagComboBox).getNonDefaultSelected());
        tagComboBox.addItemListener(e -> selectedTag.set(((CustomComboBox2<Tag>) tagComboBox).getNonDefaultSelected()));

        selectedTag.addListener(tag -> tagOrSearchClicked());

        searchButton.addActionListener(e -> tagOrSearchClicked());

        prevButton.addActionListener(e -> {
            curPage--;
            refreshTable();
        });

        nextButton.addActionListener(e -> {
            curPage++;
            refreshTable();
        });

        manageHostButton.addActionListener(e -> {
            UiUtils.closeCurrentWindowIfNotMain();

            ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    //nothing to change here, just ignore it
                }
                ExecutionUtils.invokeLater(() -> {
                    UiUtils.closeCurrentWindowIfNotMain();
                    UiUtils.activateContent(HostContent.class, panel);
                });

            });
        });

        addHostButton.addActionListener(e -> {
            AddVmDialog addVmDialog = new AddVmDialog(project);
            addVmDialog.show();

            try {
                hostProps =
                        ServiceManager.getService(PersistService.class).getHostService()
                                .list(MachineType.HOST.id, 1, 9999, 0, null).stream()
                                .map(CheckBoxProperty::new)
                                .collect(Collectors.toList());
                refreshTable();
            } catch (Exception err) {
                logger.debug("get host error", err);
            }
        });

        hostTable.getSelectionModel().addListSelectionListener(l -> {
            if (!l.getValueIsAdjusting()) {
                int row = hostTable.getSelectedRow();
                if (row >= 0) {
                    CheckBoxProperty<Host> prop = ((CustomCellTable<CheckBoxProperty<Host>>) hostTable).getData().get(row);
                    prop.toggle();
                    hostTable.repaint();
                    hostTable.clearSelection();
                }
            }
        });
    }

    public List<Host> getSelectedHosts() {
        return hostProps.stream().filter(CheckBoxProperty::isSelected).map(CheckBoxProperty::getModel).collect(Collectors.toList());
    }

    private void tagOrSearchClicked() {
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            curPage = 0;
            refreshTable();
        });
    }

    private void refreshTable() {
        String searchText = ipTextField.getText();
        Tag tag = selectedTag.get();

        List<CheckBoxProperty<Host>> filteredProps = hostProps.stream().filter(prop -> {
            Host host = prop.getModel();
            boolean hasTag = true;
            if (tag != null) {
                hasTag = tag.equals(host.getTag());
            }
            boolean containsSearch = true;
            if (StringUtils.isNoneBlank(searchText)) {
                containsSearch = host.getAddress().contains(searchText);
            }
            return hasTag && containsSearch;
        }).collect(Collectors.toList());


        int totalPageNum = (int) Math.ceil(1.0 * filteredProps.size() / PAGE_SIZE);
        if (curPage > totalPageNum - 1) {
            curPage = totalPageNum - 1;
        }
        if (curPage < 0) {
            curPage = 0;
        }
        ((CustomCellTable<CheckBoxProperty<Host>>) hostTable).setData(filteredProps.stream().skip(PAGE_SIZE * curPage).limit(PAGE_SIZE).collect(Collectors.toList()));
        prevButton.setEnabled(curPage != 0);
        nextButton.setEnabled(curPage < totalPageNum - 1);

        ((CustomCellTable<CheckBoxProperty<Host>>) hostTable).dataUpdated();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    private void createUIComponents() {
        tagComboBox = new CustomComboBox2<>(Tag::getName);
        List<Tag> tags;
        try {
            tags = ServiceManager.getService(PersistService.class).getTagService().list();
        } catch (Exception e) {
            tags = Collections.emptyList();
        }
        Tag tag = new Tag();
        tag.setName("<None>");
        ((CustomComboBox2<Tag>) tagComboBox).setTitleValue(tag);
        tags.forEach(tagComboBox::addItem);

        manageHostButton = new JXHyperlink();
        manageHostButton.setText("Manage Host");
        ((JXHyperlink) manageHostButton).setClickedColor(((JXHyperlink) manageHostButton).getUnclickedColor());

        addHostButton = new JXHyperlink();
        addHostButton.setText("Add Host");
        ((JXHyperlink) addHostButton).setClickedColor(((JXHyperlink) addHostButton).getUnclickedColor());

        ipTextField = new PlaceholderTextField();
        ((PlaceholderTextField) ipTextField).setPlaceholder("search ip");

        hostTable = new CustomCellTable<CheckBoxProperty<Host>>(Collections.emptyList(), Arrays.asList("", "IP", "Tag"), prop -> {
            SelectableJBCheckBox box = new SelectableJBCheckBox("", prop.isSelected()) {
                @Override
                public void setSelected() {
                }

                @Override
                public void setUnSelected() {
                }
            };
            box.doubleBind(prop);
            return box;
        }, prop -> {
            SelectableLabel label = new SelectableLabel(prop.getModel().getAddress()) {
                @Override
                public void setSelected() {

                }

                @Override
                public void setUnSelected() {

                }
            };
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    prop.toggle();
                }
            });

            JPanel panel = new JPanel();
            FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 4, 4);
            panel.setLayout(layout);
            panel.add(label);
            return panel;
        }, prop -> {
            String tagStr = "";
            if (prop.getModel().getTag() != null) {
                tagStr = prop.getModel().getTag().getName();
            }

            SelectableLabel label = new SelectableLabel(tagStr) {
                @Override
                public void setSelected() {

                }

                @Override
                public void setUnSelected() {

                }
            };
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    prop.toggle();
                }
            });

            return label;
        });

        TableColumn last = hostTable.getColumnModel().getColumn(0);

        last.setPreferredWidth(30);
        last.setMinWidth(30);
        last.setMaxWidth(30);

        ((CustomCellTable<CheckBoxProperty<Host>>) hostTable).setSelectTester(host -> true);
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
        panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(container1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        container1.add(tagComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        container1.add(ipTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, new Dimension(150, -1), null));
        searchButton = new JButton();
        searchButton.setText("Search");
        container1.add(searchButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(600, 150), null, null));
        scrollPane1.setViewportView(hostTable);
        final Container container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(container2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Container container3 = new JPanel();
        container3.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 7));
        container2.add(container3, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        prevButton = new JButton();
        prevButton.setHorizontalAlignment(0);
        prevButton.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        prevButton.setPreferredSize(new Dimension(30, 30));
        prevButton.setText("");
        container3.add(prevButton);
        nextButton = new JButton();
        nextButton.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        nextButton.setPreferredSize(new Dimension(30, 30));
        nextButton.setText("");
        container3.add(nextButton);
        addHostButton.setText("Add Host");
        container2.add(addHostButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        manageHostButton.setText("Manage Host");
        container2.add(manageHostButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
