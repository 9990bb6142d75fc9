/*
 * Shows a paged, searchable table of ECS instances for one region in an IntelliJ tool window
 * content. setupUI builds the Swing layout; the constructor then wires listeners and restores the
 * last-used region. Choosing a region, pressing Search or Enter in the text field queues
 * regionComboBoxOrSearchButtonSelected on a single background thread, which fetches every instance
 * for the region, filters it by the search text and stores the result in instances. refreshUI then
 * runs on the UI thread and shows one PAGE_SIZE slice of that list selected by pageNum, which the
 * arrow buttons move without fetching again.
 */
package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.ecs.EcsService;
import com.tordenix.commons.exception.EcsInstanceException;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.component.AutoHeightScrollPane;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.table.EcsTabTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.content.impl.ContentImpl;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXHyperlink;

/**
 * ECS tab content class.
 */
@Deprecated
public class EcsTabContent extends ContentImpl {
    /**
     * Number of table rows per page; refreshUI uses it both to count pages and to slice the list.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * Storage key under which the selected region id is saved on each load and read back by the
     * constructor.
     */
    private static final String DEFAULT_REGION_KEY = "ECS_VIEW_DEFAULT_REGION_ID";
    /**
     * Full result of the last load after search filtering; refreshUI only displays a slice of it
     * and never modifies it.
     */
    private List<EcsInstance> instances;
    private JPanel panel;
    private JComboBox regionComboBox;
    private JTextField ipTextField;
    private JButton searchButton;
    private JTable ecsTable;
    private JButton lastButton;
    private JButton nextButton;
    private JScrollPane scrollPane;
    private JButton createInstanceButton;
    private JPanel saleInfoPanel;
    private EcsService ecsService;
    private ExecutorService executor;
    /**
     * Zero-based current page, clamped by refreshUI into the range 0 to the last page.
     */
    private int pageNum;

    /**
     * The panel sits in row 0 of the layout and starts hidden; it is returned so other code can
     * fill it and make it visible.
     */
    public JPanel getSaleInfoPanel() {
        return saleInfoPanel;
    }


    /**
     * Constructor of ECS tab content class.
     */
    public EcsTabContent() {
        // The content is given a null component here; getComponent is overridden to return the
        // panel that setupUI builds.
        super(null, "Alibaba Cloud ECS", false);
        // setupUI must run before addListeners, because it creates the buttons, combo box and text
        // field that get the listeners.
        setupUI();
        instances = new ArrayList<>();
        pageNum = 0;
        // With one core and one max thread, loads run one at a time in submission order, and the
        // discard policy drops a task when 100 are already waiting.
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder()
                .setNameFormat("acs-run-pool-%d").build();
        // single worker; requests beyond the queue capacity are silently dropped
        this.executor = new ThreadPoolExecutor(1, 1,
                10L, TimeUnit.MINUTES,
                new ArrayBlockingQueue<>(100), namedThreadFactory, new ThreadPoolExecutor.DiscardPolicy());
        addListeners();
        ecsService = new EcsService(99);

        // With no account configured, no region is restored and no load starts from construction;
        // the user gets the no-account dialog when trying to create an instance.
        if (!AccountUtils.hasAccount()) {
            return;
        }
        Optional<String> defaultRegion = StorageUtils.getValue(DEFAULT_REGION_KEY);
        // Selecting an item goes through the combo box action listener registered in addListeners,
        // so this restore must follow addListeners in order to load data for the saved region.
        defaultRegion.ifPresent(s -> {
            // Scans the combo box items by index for a region whose id equals the saved one.
            Optional<RegionModel> regionModelOptional =
                    IntStream.iterate(0, i -> i + 1).limit(regionComboBox.getItemCount())
                            .mapToObj(i -> regionComboBox.getItemAt(i))
                            .map(o -> (RegionModel) o)
                            .filter(r -> r.getRegionId().equals(s))
                            .findAny();
            if (regionModelOptional.isPresent()) {
                regionComboBox.setSelectedItem(regionModelOptional.get());
            } else {
                // A saved id that matches no item, for example a region that is no longer listed,
                // falls back to the first region.
                regionComboBox.setSelectedIndex(0);
            }
        });
    }

    /**
     * Paging buttons act directly on the UI thread on the already loaded list, while the combo
     * box, Search button and Enter key all queue the same fetch on the executor.
     */
    private void addListeners() {
        lastButton.addActionListener(e -> {
            // No lower bound is checked here; refreshUI clamps a negative page back to 0.
            pageNum--;
            refreshUI();
        });

        nextButton.addActionListener(e -> {
            pageNum++;
            refreshUI();
        });

        regionComboBox.addActionListener(e -> {
            // select other region, refresh data
            executor.execute(this::regionComboBoxOrSearchButtonSelected);
        });

        searchButton.addActionListener(e -> {
            PluginUtils.stat(EventTypeEnum.SEARCH_VIEW);
            executor.execute(this::regionComboBoxOrSearchButtonSelected);

        });

        createInstanceButton.addActionListener(e -> {
            if (!AccountUtils.hasAccount()) {
                NoAccountDialog dialog = new NoAccountDialog();
                dialog.show();
                return;
            }
            // Opens an external purchase page, but only when an account is configured; otherwise
            // the no-account dialog is shown.
            UiUtils.openLink("https://ecs-buy.aliyun.com/wizard/#/prepay/cn-beijing?"
                    + "spm=cloud-toolkit.cloud-toolkit-ide-plugin.0.0");
        });

        ipTextField.addActionListener(e -> {
            PluginUtils.stat(EventTypeEnum.SEARCH_VIEW);
            executor.execute(this::regionComboBoxOrSearchButtonSelected);
        });
    }


    /**
     * Runs on the executor thread, not the UI thread; it only updates fields and hands the table
     * update to the UI thread through the finally block.
     */
    private void regionComboBoxOrSearchButtonSelected() {
        RegionModel regionModel = (RegionModel) regionComboBox.getSelectedItem();
        // The combo box is empty when RegionWrapper returned no regions, in which case nothing is
        // fetched or refreshed.
        if (regionModel == null) {
            return;
        }
        // Each new search starts at the first page, so a page index from the previous result is
        // not applied to a shorter list.
        pageNum = 0;
        // The region is saved before the fetch, so it is remembered even if the request below
        // fails.
        StorageUtils.setValue(DEFAULT_REGION_KEY, regionModel.getRegionId());

        try {
            AccountModel account = AccountUtils.getDefaultAccount();
            // Fetches every instance of the region; filtering happens only in memory afterwards.
            instances = ecsService.getAllEcsInstance(
                    regionModel.getRegionId(),
                    account.getAk(), account.getSecret(), "vpc");
            // A blank search keeps all instances. Otherwise the match is a case-sensitive
            // substring test on private IPs, public IPs, name or id, so searching 10.0 keeps an
            // instance whose private IPs contain 10.0.
            if (!StringUtils.isBlank(ipTextField.getText())) {
                // keep instances whose IPs, name or id contain the search text
                instances = instances.stream()
                        .filter(ecs -> {
                            String s = ipTextField.getText();
                            boolean inPublicIp = false;
                            // Public IPs are tested only when present, so instances without a
                            // public address match on the other fields alone.
                            if (!StringUtils.isBlank(ecs.getPublicIps())) {
                                inPublicIp = ecs.getPublicIps().contains(s);
                            }
                            return ecs.getPrivateIps().contains(s) || inPublicIp
                                    || ecs.getInstanceName().contains(s)
                                    || ecs.getInstanceId().contains(s);
                        })
                        .collect(Collectors.toList());
            }
        } catch (ClientException | EcsInstanceException ex) {
            // This case is recognised by the exact message text; the dialog is opened on the UI
            // thread and skipped if one is already open, so repeated failed loads do not stack
            // dialogs.
            if (ex instanceof ClientException && "account is not configured".equals(ex.getMessage())) {
                ExecutionUtils.invokeLater(() -> {
                    if (!UiUtils.dialogWrapperIsOpen(NoAccountDialog.class)) {
                        NoAccountDialog dialog = new NoAccountDialog();
                        dialog.show();
                    }
                });
            } else if (ex instanceof ClientException
                    && ex.getMessage()
                    .contains("IllegalTimestamp : "
                            + "The input parameter \"Timestamp\" that is mandatory for processing this request is not supplied.")) {
                ExceptionUtils.showErrorMessage("本机时间与标准时间偏差过大，请校正本机时区及时间设置");
            } else {
                ExceptionUtils.showErrorMessage(ex.getMessage());
            }
            // Any failure clears the list, so the table shows empty rather than the previous
            // region's data.
            instances = Collections.emptyList();
        } finally {
            // Runs after both success and failure, so the table and paging buttons always reflect
            // the new contents of instances.
            ExecutionUtils.invokeLater(this::refreshUI);
        }

    }

    /**
     * Must run on the UI thread. With 12 instances there are ceil(12/5) = 3 pages, indices 0 to 2;
     * page 1 skips 5 and shows rows 6 to 10, and both arrows are enabled.
     */
    private void refreshUI() {
        int totalPageNum = (int) Math.ceil(instances.size() / (double) PAGE_SIZE);
        // Clamps a page past the end, as after the next button or a shorter result. With an empty
        // list totalPageNum is 0, so pageNum becomes -1 here and then 0 below.
        if (pageNum > totalPageNum - 1) {
            pageNum = totalPageNum - 1;
        }
        if (pageNum < 0) {
            pageNum = 0;
        }
        ((CustomCellTable<EcsInstance>) ecsTable).setData(
                instances.stream().skip(PAGE_SIZE * pageNum).limit(PAGE_SIZE).collect(Collectors.toList()));
        if (pageNum == 0) {
            lastButton.setEnabled(false);
        } else {
            lastButton.setEnabled(true);
        }
        // Also covers the empty list: 0 >= -1 disables next, and page 0 disables last, so both
        // arrows are off.
        if (pageNum >= totalPageNum - 1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
        ((CustomCellTable<EcsInstance>) ecsTable).dataUpdated();
    }


    public JComponent getComponent() {
        return panel;
    }

    /**
     * Builds the custom components that setupUI places; it runs first inside setupUI, before any
     * listener exists, so adding the regions here does not trigger a load.
     */
    private void createUIComponents() {
        // Each of the three lambdas renders one column from an instance: id with name, IP text,
        // and the action buttons panel.
        ecsTable = new CustomCellTable<EcsInstance>(
                Collections.emptyList(),
                Arrays.asList("Instance ID/Name", "IP", "Actions"),
                e -> new JBLabel(e.getInstanceId() + " / " + e.getInstanceName()),
                e -> {
                    // The IP text is the private IPs, followed by " / " and the public IPs when
                    // those are not blank.
                    String ips = e.getPrivateIps();
                    if (!StringUtils.isBlank(e.getPublicIps())) {
                        ips += " / " + e.getPublicIps();
                    }
                    // Instances without public IPs get a plain label; only those with public IPs
                    // get a clickable link.
                    if (StringUtils.isBlank(e.getPublicIps())) {
                        return new JBLabel(ips);
                    }

                    JXHyperlink link = new JXHyperlink();
                    link.setText(ips);
                    // Keeps the link colour the same after a click.
                    link.setClickedColor(link.getUnclickedColor());
                    link.addActionListener(linkEvent -> {
                        // The dialog gets a Machine built from the instance and the project
                        // guessed from this panel.
                        PropertiesDialog dialog = new PropertiesDialog(new Machine(e),
                                ProjectUtil.guessCurrentProject(panel));
                        dialog.show();
                    });
                    return link;
                },
                e -> new EcsTabTableButtons(e, ProjectUtil.guessCurrentProject(panel)).getPanel()
        );
        ((CustomCellTable<EcsInstance>) ecsTable).setLastColumnWidth(300);
        scrollPane = new AutoHeightScrollPane(ecsTable, 5);

        regionComboBox = new CustomComboBox<RegionModel>(RegionModel::getRegionName, 150);
        List<RegionModel> regionModels = RegionWrapper.getAllRegion(RegionWrapper.RegionType.ECS);
        regionModels.forEach(regionComboBox::addItem);
    }


    /**
     * Lays out a five-row grid: row 0 the hidden sale info panel, row 1 the toolbar with region,
     * search text, Search and Create Instance, row 2 the table scroll pane, row 3 the
     * right-aligned arrow buttons, and row 4 a spacer that takes the remaining height.
     */
    private void setupUI() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(5, 1, new Insets(10, 0, 0, 0), -1, -1, false, false));
        final Container container1 = new JPanel();
        container1.setLayout(new GridLayoutManager(1, 4, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(container1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        container1.add(regionComboBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField1 = new JTextField();
        this.ipTextField = textField1;
        textField1.setText("");
        container1.add(textField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JButton button1 = new JButton();
        searchButton = button1;
        searchButton.setText("Search");
        container1.add(button1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JButton button2 = new JButton();
        this.createInstanceButton = button2;
        button2.setText("Create Instance");
        container1.add(button2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Container container2 = new JPanel();
        container2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(container2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JScrollPane scrollPane1 = this.scrollPane;
        container2.add(scrollPane1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        // The scroll pane was already built around ecsTable in createUIComponents; this sets the
        // same table as its view again.
        scrollPane1.setViewportView(ecsTable);
        final Container container3 = new JPanel();
        container3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(container3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Container container4 = new JPanel();
        // Right-aligned flow layout with no gaps keeps the two arrow buttons together at the right
        // edge.
        container4.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        container3.add(container4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JButton button3 = new JButton();
        this.lastButton = button3;
        button3.setIcon(new ImageIcon(getClass().getResource("/icons/left.png")));
        button3.setPreferredSize(new Dimension(30, 30));
        button3.setText("");
        container4.add(button3);
        final JButton button4 = new JButton();
        this.nextButton = button4;
        button4.setIcon(new ImageIcon(getClass().getResource("/icons/right.png")));
        button4.setPreferredSize(new Dimension(30, 30));
        button4.setText("");
        container4.add(button4);
        final JPanel panel1 = new JPanel();
        this.saleInfoPanel = panel1;
        panel1.setLayout(new GridBagLayout());
        panel1.setVisible(false);
        panel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /**
     * Returns the same root panel as getComponent.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
