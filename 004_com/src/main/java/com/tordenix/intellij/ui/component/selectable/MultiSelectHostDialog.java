/*
 * Shows a dialog that lists hosts with a checkbox each, filters them by tag and by address
 * substring, pages them five rows at a time, and returns the checked hosts once it closes. The
 * constructor builds the widgets, loads every host once into hostProps, wires the listeners and
 * fills the first page. init() runs last, after panel exists, so createCenterPanel can return it.
 * Filter changes go through tagOrSearchClicked, which resets to page 0, while the paging buttons
 * move curPage and call refreshTable directly. The checked state lives in the CheckBoxProperty
 * objects rather than the table, so it survives refiltering and paging.
 */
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

    /**
     * One wrapper per loaded host, holding its checked state; the table only ever shows a slice of
     * this list, while getSelectedHosts reads all of it.
     */
    private List<CheckBoxProperty<Host>> hostProps;

    /**
     * Current tag filter; refreshTable treats null as no tag filter.
     */
    private final ObjectProp<Tag> selectedTag;

    private static final int PAGE_SIZE = 5;
    /**
     * Zero-based index of the page on view; refreshTable clamps it into range before using it.
     */
    private int curPage = 0;
    private JComboBox<Tag> tagComboBox;
    private JTextField ipTextField;
    private JButton searchButton;
    private JTable hostTable;
    private JButton prevButton;
    private JButton nextButton;
    private JButton manageHostButton;
    private JPanel panel;

    public MultiSelectHostDialog(@Nullable Project project) {
        super(project);
        // Creates panel and every widget before anything else touches them; selectedTag is only
        // created afterwards, so addListeners, not the setup code, reads the combo box's first
        // choice.
        $$$setupUI$$$();
        selectedTag = new ObjectProp<>();
        setTitle("Select Host");
        setOKButtonText("Select");

        try {
            // Loads the hosts once up front, and all filtering and paging after this works in
            // memory on this list. Any failure is logged at debug level and leaves an empty list,
            // so the dialog opens with an empty table.
            hostProps = ServiceManager.getService(PersistService.class).getHostService().list(MachineType.HOST.id, 1, 9999, 0, null)
                    .stream().map(CheckBoxProperty::new).collect(Collectors.toList());
        } catch (Exception e) {
            logger.debug("get host error", e);
            hostProps = Collections.emptyList();
        }

        addListeners();
        // First fill of the table; it must follow addListeners so that selectedTag already holds
        // the combo box's initial choice.
        tagOrSearchClicked();

        init();
    }

    private void addListeners() {
        selectedTag.set(((CustomComboBox2<Tag>) tagComboBox).getNonDefaultSelected());
        tagComboBox.addItemListener(e -> {
            selectedTag.set(((CustomComboBox2<Tag>) tagComboBox).getNonDefaultSelected());
        });
        // Changing the tag restarts at page 0, but typing in the IP field does nothing until
        // Search is pressed.
        selectedTag.addListener(tag -> tagOrSearchClicked());

        searchButton.addActionListener(e -> tagOrSearchClicked());
        // Paging skips the reset to page 0 and relies on refreshTable clamping curPage, so an
        // extra press past either end changes nothing.
        prevButton.addActionListener(e -> {
            curPage--;
            refreshTable();
        });
        nextButton.addActionListener(e -> {
            curPage++;
            refreshTable();
        });
        manageHostButton.addActionListener(e -> {
            // Closes this dialog, then a background task waits half a second and hands back to the
            // UI thread, which closes the current non-main window again and activates the host
            // management content.
            UiUtils.closeCurrentWindowIfNotMain();
            ExecutionUtils.runInBackground(null, "", false, true, "", () -> {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException ignored) {
                }
                ExecutionUtils.invokeLater(() -> {
                    UiUtils.closeCurrentWindowIfNotMain();
                    UiUtils.activateContent(HostContent.class, panel);
                });
            });
        });

        // Clicking anywhere on a row toggles that host's checkbox. Intermediate events while the
        // selection is adjusting are skipped. clearSelection removes the highlight so the same row
        // can be clicked again, and the event it fires has row -1, which the row check ignores.
        hostTable.getSelectionModel().addListSelectionListener(l -> {
            if (!l.getValueIsAdjusting()) {
                int row = hostTable.getSelectedRow();
                if (row >= 0) {
                    // The row index points into the current page's data, not into hostProps.
                    CheckBoxProperty<Host> prop = ((CustomCellTable<CheckBoxProperty<Host>>) hostTable).getData().get(row);
                    prop.toggle();
                    hostTable.repaint();
                    hostTable.clearSelection();
                }
            }
        });
    }

    /**
     * Returns the checked hosts from all of hostProps in load order, including rows hidden by the
     * filter or sitting on other pages.
     */
    public List<Host> getSelectedHosts() {
        return hostProps.stream().filter(h -> h.isSelected()).map(p -> p.getModel()).collect(Collectors.toList());
    }

    private void tagOrSearchClicked() {
        // Runs on the event thread because it is called both from the constructor and from
        // listeners.
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            curPage = 0;
            refreshTable();
        });
    }

    private void refreshTable() {
        String searchText = ipTextField.getText();
        final Tag tag = selectedTag.get();
        // A host passes when it has the chosen tag (any tag if none is chosen) and its address
        // contains the search text as a case-sensitive substring; blank text skips the address
        // check.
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

        // Example: 12 matches give ceil(12 / 5) = 3 pages, so curPage 5 is clamped to 2 and the
        // page shows rows 10 and 11. With no matches totalPageNum is 0; the first clamp sets
        // curPage to -1 and the second brings it back to 0, so an empty page shows with both
        // buttons disabled.
        int totalPageNum = (int) Math.ceil(filteredProps.size() / (double) PAGE_SIZE);
        if (curPage > totalPageNum - 1) {
            curPage = totalPageNum - 1;
        }
        if (curPage < 0) {
            curPage = 0;
        }
        ((CustomCellTable<CheckBoxProperty<Host>>) hostTable).setData(filteredProps.stream().skip(PAGE_SIZE * curPage)
                .limit(PAGE_SIZE).collect(Collectors.toList()));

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
        // The combo box shows tag names. A Tag named <None> is set as its title value and stands
        // for no filter, and the real tags come from the tag service, or none if loading fails.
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
        ((JXHyperlink) manageHostButton).setText("Manage Host");
        ((JXHyperlink) manageHostButton).setClickedColor(((JXHyperlink) manageHostButton).getUnclickedColor());

        ipTextField = new PlaceholderTextField();
        ((PlaceholderTextField) ipTextField).setPlaceholder("search ip");

        // Three columns: a checkbox bound both ways to the property, the address and the tag name.
        // Each cell widget overrides the Selectable hooks with empty bodies, so calls to them
        // change nothing, and clicking a label toggles the property directly.
        hostTable = new CustomCellTable<>(Collections.emptyList(), Arrays.asList("", "IP", "Tag"),
                prop -> {
                    SelectableJBCheckBox box = new SelectableJBCheckBox("", prop.isSelected()) {
                        @Override
                        public void setSelected() {
                        }

                        @Override
                        public void setUnSelected() {
                        }
                    };
                    // The two-way binding keeps box and property in step, so a row-click toggle
                    // shows up as a tick and a tick updates the property.
                    box.doubleBind(prop);
                    return box;
                },
                prop -> {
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
                },
                prop -> {
                    // Hosts without a tag show an empty cell.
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
        // Pins the checkbox column at 30 pixels so the rest of the width goes to the IP and Tag
        // columns.
        TableColumn last = hostTable.getColumnModel().getColumn(0);
        last.setPreferredWidth(30);
        last.setMinWidth(30);
        last.setMaxWidth(30);

        ((CustomCellTable<CheckBoxProperty<Host>>) hostTable).setSelectTester(h -> true);
    }

    /**
     * Creates the custom widgets first, then lays out three rows: a search bar, the scrolling host
     * table with a minimum size of 600 by 150, and a footer with the manage link on the left and
     * the paging buttons on the right.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        JPanel panel = new JPanel();
        this.panel = panel;
        panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));

        // search bar: tag filter, ip filter, search button
        Container container = new JPanel();
        container.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(container, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        container.add(tagComboBox, new GridConstraints(0, 0, 1, 1, 8, 1, 2, 0, null, null, null));
        container.add(ipTextField, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JButton button = new JButton();
        searchButton = button;
        button.setText("Search");
        container.add(button, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));

        JScrollPane pane = new JScrollPane();
        panel.add(pane, new GridConstraints(1, 0, 1, 1, 0, 3, 7, 7, new Dimension(600, 150), null, null));
        pane.setViewportView(hostTable);

        // footer: manage link and paging buttons
        Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(container1, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        Container container2 = new JPanel();
        container2.setLayout(new FlowLayout(2, 0, 7));
        container1.add(container2, new GridConstraints(0, 1, 1, 1, 0, 3, 3, 3, null, null, null));
        JButton button1 = new JButton();
        prevButton = button1;
        button1.setHorizontalAlignment(0);
        // getResource returns null when an icon is not on the classpath, and ImageIcon then
        // throws, so the dialog cannot be built without these two files.
        button1.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        button1.setPreferredSize(new Dimension(30, 30));
        button1.setText("");
        container2.add(button1);
        JButton button2 = new JButton();
        nextButton = button2;
        button2.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        button2.setPreferredSize(new Dimension(30, 30));
        button2.setText("");
        container2.add(button2);
        manageHostButton.setText("Manage Host");
        container1.add(manageHostButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
