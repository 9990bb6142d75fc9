/*
 * Shows the stored hosts as a table with a tag filter, keyword search and add-host controls. The
 * constructor builds the Swing layout, gets the host and tag services from PersistService, fills
 * the tag combo box, wires the listeners and starts a first background load. Each load runs
 * hostService.list on a SwingWorker thread, replaces hostInstanceStore, then queues a table reload
 * on the event thread. showBottom switches the footer between the empty-list prompt and the status
 * label. Tag changes and the Search button both reload through loadHostInstanceList.
 */
package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Tag;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.host.service.TagService;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.dialog.AddVmDialog;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.table.CustomPageTable;
import com.tordenix.intellij.window.view.table.VmTabTableButtons;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;

public class HostContent extends BaseContent {

    private static Logger logger = LogManager.getLogger(HostContent.class);
    /**
     * Each query asks for page 1 with up to 999 rows, so a single request returns the whole
     * filtered list. The table then pages it with its own CustomPageTable.PAGE_SIZE.
     */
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
    /**
     * The worker thread replaces this list as a whole on each load; the table reload and
     * showBottom read whatever list is current when they run.
     */
    private List<Host> hostInstanceStore;

    private JPanel noHostInstance;
    private JButton buttonShowAddHost;
    private JLabel noHostInstanceTips;

    private JPanel footer;
    private JLabel tips;
    private HostService hostService;
    private TagService tagService;

    public HostContent() {
        super(null, "Host", false);
        // $$$setupUI$$$ must run before anything else here, because it creates the combo box,
        // buttons and table that the later steps use.
        this.$$$setupUI$$$();
        this.hostInstanceStore = new ArrayList<>();
        this.hostService = ServiceManager.getService(PersistService.class).getHostService();
        this.tagService = ServiceManager.getService(PersistService.class).getTagService();

        // The tags are filled in before addListeners registers the tag listener, so selecting the
        // first added item does not start a reload. If the tag list cannot be read, construction
        // fails with a RuntimeException.
        try {
            refreshTagComboBox();
        } catch (Exception e) {
            logger.debug(e);
            throw new RuntimeException(e);
        }

        addListeners();
        loadHostInstanceList("");
        // This runs on the store as it is now, which stays the empty list until the background
        // load replaces it, so the add-host prompt is shown first.
        showBottom();
    }

    @Override
    protected JPanel getCenterPanel() {
        // The base content uses this as its body, so the whole layout built in $$$setupUI$$$ hangs
        // off container.
        return this.container;
    }

    private void createUIComponents() {

        List<String> columnName = Arrays.asList("IP", "Tag", "Actions");
        // Each of the three column functions builds the cell component for one Host: an
        // address:port link, the tag name, and the row's action buttons.
        this.table = new CustomPageTable<>(
                columnName,
                new ArrayList<>(),
                CustomPageTable.PAGE_SIZE,
                host -> {
                    JXHyperlink link = new JXHyperlink();
                    String text = host.getAddress() + " : " + host.getPort();
                    link.setText(text);
                    // Setting the clicked colour to the unclicked colour keeps a link from
                    // changing colour after it has been used.
                    link.setClickedColor(link.getUnclickedColor());
                    link.addActionListener(event -> {
                        // The Host is wrapped in a Machine for the properties dialog, and the
                        // project is the one that owns this panel.
                        PropertiesDialog dialog = new PropertiesDialog(new Machine(host), ProjectUtil.guessCurrentProject(container));
                        dialog.show();
                    });
                    return link;
                },
                host -> {
                    // A host with no tag gets an empty label, so the Tag column never reads a null
                    // tag.
                    if (host.getTag() == null) {
                        return new JBLabel();
                    }

                    return new JBLabel(host.getTag().getName());
                },
                host -> new VmTabTableButtons(host).getPanel()
        );

        this.scrollPanel = new JBScrollPane(this.table);
        this.scrollPanel.setAutoscrolls(true);


        // The combo box shows each Tag by its name. The "<None>" tag is set as the default
        // element, apart from the tags loaded from the service.
        this.tag = new CustomComboBox<>(Tag::getName, 100);
        Tag defaultTag = new Tag();
        defaultTag.setName("<None>");
        ((CustomComboBox) this.tag).setDefaultElement(defaultTag);


        this.buttonShowAddHost = new JXHyperlink();
        this.buttonShowAddHost.setText("add host");
        ((JXHyperlink) this.buttonShowAddHost).setClickedColor(((JXHyperlink) this.buttonShowAddHost).getUnclickedColor());

        this.tips = new JBLabel("等待数据加载...");
    }

    /**
     * Once listeners are registered, clearing and refilling the items changes the selection, and
     * that fires the tag listener, which reloads the host list.
     */
    public void refreshTagComboBox() throws Exception {
        List<Tag> tagList = this.tagService.list();
        this.tag.removeAllItems();
        tagList.forEach(tag::addItem);
    }

    public void loadHostInstanceList(String keyWord) {
        // doInBackground runs off the event thread, so each label text and the table reload go
        // through ExecutionUtils.invokeLater. An exception rethrown here is kept by the
        // SwingWorker and, because get() is never called, it is not passed on. The final status
        // text is then not set.
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                ExecutionUtils.invokeLater(() -> HostContent.this.tips.setText("数据加载中..."));

                try {
                    Tag selectedItem = (Tag) HostContent.this.tag.getSelectedItem();
                    // A tagId of -1 stands for no selection. For example, an empty keyword with
                    // nothing selected queries list(HOST.id, 1, 999, -1, "").
                    int tagId = -1;
                    if (selectedItem != null) {
                        tagId = selectedItem.getId();
                    }

                    HostContent.this.hostInstanceStore = HostContent.this.hostService.list(MachineType.HOST.id, PAGE_NUMBER, PAGE_SIZE, tagId, keyWord);
                    showBottom();
                } catch (Exception e) {
                    logger.debug(e);
                    throw new RuntimeException(e);
                } finally {
                    // The reload is in finally, so it runs even when the query fails. In that case
                    // the lambda returns the previous store, because the assignment above never
                    // happened.
                    ExecutionUtils.invokeLater(() -> ((CustomPageTable) HostContent.this.table).reloadTableData((Function<CustomPageTable, List>) customPageTable -> HostContent.this.hostInstanceStore));
                }

                ExecutionUtils.invokeLater(() -> HostContent.this.tips.setText("数据加载完毕"));
                return null;
            }
        }.execute();
    }

    private void showBottom() {
        // Exactly one of the two footer rows is visible at a time: the add-host prompt when the
        // list is empty, otherwise the status label.
        if (this.hostInstanceStore.isEmpty()) {
            this.noHostInstance.setVisible(true);
            this.tips.setVisible(false);
        } else {
            this.noHostInstance.setVisible(false);
            this.tips.setVisible(true);
        }
    }

    private void addListeners() {
        // A tag change reloads with an empty keyword, so any text in the search field is ignored
        // until Search is pressed.
        this.tag.addActionListener(actionListener -> loadHostInstanceList(""));


        this.buttonAddHost.addActionListener(actionEvent -> {
            PluginUtils.stat(RDataModel.RecordPoint.ADD_HOST);
            ExecutionUtils.invokeLater(() -> {
                PluginUtils.stat(RDataModel.RecordPoint.ADD_HOST);
                AddVmDialog addVmDialog = new AddVmDialog(ProjectUtil.guessCurrentProject(container));
                addVmDialog.show();
            });
        });

        // The footer link and the Add Host button open the same AddVmDialog; neither one reloads
        // the list afterwards.
        this.buttonShowAddHost.addActionListener(actionEvent -> ExecutionUtils.invokeLater(() -> {
            PluginUtils.stat(RDataModel.RecordPoint.ADD_HOST);
            AddVmDialog addVmDialog = new AddVmDialog(ProjectUtil.guessCurrentProject(container));
            addVmDialog.show();
        }));
        // The keyword is read from the field when the click happens and is passed unchanged to the
        // service query.
        buttonSearch.addActionListener(e -> {
            PluginUtils.stat(RDataModel.RecordPoint.SEARCH_VIEW);
            String keyWord = textSearch.getText();
            loadHostInstanceList(keyWord);
        });
    }

    /**
     * This only deletes the host by its id. The table keeps the row until loadHostInstanceList
     * runs again, and a failed delete is rethrown as a RuntimeException.
     */
    public void removeHost(Host host) {
        try {
            this.hostService.delete(host.getId());
        } catch (Exception e) {
            logger.debug(e);
            throw new RuntimeException(e);
        }
    }

    private void $$$setupUI$$$() {
        // createUIComponents goes first because the table, scroll pane, tag combo box and footer
        // link it creates are added to the layout below.
        createUIComponents();
        container = new JPanel();
        // Three rows: the top toolbar, the table in the centre, and the footer. Only the centre
        // row fills both ways, so extra height goes to the table.
        container.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 5, 10), -1, 5, false, false));
        top = new JPanel();
        top.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(top, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, true));
        top.add(tag, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        textSearch = new JTextField();
        textSearch.setText("");
        top.add(textSearch, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        buttonSearch = new JButton();
        buttonSearch.setText("Search");
        top.add(buttonSearch, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonAddHost = new JButton();
        buttonAddHost.setText("Add Host");
        top.add(buttonAddHost, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        center = new JPanel();
        center.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(center, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        center.add(scrollPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPanel.setViewportView(table);
        footer = new JPanel();
        // The footer has two rows: the empty-list prompt above and the loading-status label below.
        footer.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        container.add(footer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, true));
        noHostInstance = new JPanel();
        noHostInstance.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), 10, -1, true, false));
        footer.add(noHostInstance, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, true));
        noHostInstanceTips = new JLabel();
        // SwingConstants value 4 is RIGHT, so the prompt text sits against the link to its right.
        // The value 2 set on the link below is LEFT.
        noHostInstanceTips.setHorizontalAlignment(4);
        noHostInstanceTips.setText("No machine, please ");
        noHostInstance.add(noHostInstanceTips, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonShowAddHost.setHorizontalAlignment(2);
        buttonShowAddHost.setText("add host");
        noHostInstance.add(buttonShowAddHost, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tips = new JLabel();
        tips.setText("数据加载中...");
        footer.add(tips, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * Returns the same container as getCenterPanel, the root of the layout.
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }
}
