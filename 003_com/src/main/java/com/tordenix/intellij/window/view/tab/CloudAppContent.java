/*
 * Shows the default account's cloud apps in a searchable table inside a tool window tab. The
 * constructor builds the Swing form, creates a CloudAppService from the default account when one
 * exists, wires the buttons and runs one search at once. Each search asks the service for
 * workspaces and then for apps, and filters the apps by the search text. The resulting list is
 * always written into the CustomCellTable, even when it is empty after a failure. Each table row
 * renders its cells with per-column factories that open dialogs or build button panels for the
 * test and production environments.
 */
package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.dialog.CloudAppPropertiesDialog;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.table.CloudAppIpsWrapper;
import com.tordenix.intellij.window.view.table.CloudAppTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListWorkspacesResponse;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import org.apache.commons.collections.CollectionUtils;
import org.apache.http.client.HttpResponseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CloudAppContent extends BaseContent {
    private static Logger logger = LogManager.getLogger(CloudAppContent.class);
    private JPanel panel;
    private JTextField searchTextField;
    private JButton searchButton;
    private JButton createButton;
    private JTable appTable;
    private JScrollPane scrollPane;
    /**
     * Null while no default account exists; searchClicked tries to create it again before each
     * search.
     */
    private CloudAppService appService;
    private Project project;

    public CloudAppContent(Project project) {
        // The first argument passed to BaseContent is null and the last is false.
        super(null, "Alibaba Mini Program View", false);
        // Must run before addListeners, because the buttons that receive listeners are created
        // here.
        $$$setupUI$$$();
        initAppService();
        addListeners();
        searchClicked();
        this.project = project;
    }

    /**
     * Rebuilds the service from the current default account, or clears it to null when there is
     * none, so stale credentials are dropped.
     */
    public void initAppService() {
        AccountModel account = AccountUtils.getDefaultAccount();
        if (account == null) {
            this.appService = null;
        } else {
            this.appService = new CloudAppService(account.getAk(), account.getSecret());
        }
    }

    private void addListeners() {
        createButton.addActionListener(e -> {
            UiUtils.openLink("https://mp.console.aliyun.com/cloudAppList");
        });
        searchButton.addActionListener(e -> searchClicked());
    }

    private void searchClicked() {
        // The service is created lazily here, so an account added after the tab opened is picked
        // up on the next search.
        if (appService == null) {
            AccountModel account = AccountUtils.getDefaultAccount();
            if (account != null) {
                this.appService = new CloudAppService(account.getAk(), account.getSecret());
            }
            // The dialog is shown only while this tab is the selected content, so a background
            // refresh never pops it up.
            if (UiUtils.contentIsSelected(CloudAppContent.class, project)) {
                NoAccountDialog noAccountDialog = new NoAccountDialog();
                noAccountDialog.show();
            }
        }
        // Starts empty, so a missing service, no workspaces or a failure all leave the table with
        // no rows.
        List<CloudApp> apps = Collections.emptyList();
        try {
            if (null != appService) {
                List<ListWorkspacesResponse.Workspace> listWorkSpace = appService.getListWorkSpace();
                // Apps are fetched only when at least one workspace is returned; an empty or null
                // workspace list yields no rows.
                if (!CollectionUtils.isEmpty(listWorkSpace)) {
                    apps = appService.getCloudAppList();
                    // A blank search text keeps the full list; otherwise the service filters the
                    // fetched list by that text, for example "demo" narrows it to matching apps.
                    if (!StringUtils.isBlank(searchTextField.getText())) {
                        apps = appService.getCloudAppList(apps, searchTextField.getText());
                    }
                }
            }
        } catch (ClientException | HttpResponseException e) {
            logger.error("get app list failed", e);
            if (UiUtils.contentIsSelected(CloudAppContent.class, project)) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
            }
            // Resets the list so that partly fetched results are not shown after an error.
            apps = Collections.emptyList();
        } catch (ConnectTimeoutException e) {
            // The timeout dialog is queued with invokeLater instead of being shown directly, and
            // apps keeps the value it held when the timeout was thrown.
            ExecutionUtils.invokeLater(() -> {
                new ConnectTimeoutDialog().show();
            });
        }
        ((CustomCellTable) (appTable)).setData(apps);
        ((CustomCellTable) (appTable)).dataUpdated();
    }

    @Override
    protected JPanel getCenterPanel() {
        return this.panel;
    }

    private void createUIComponents() {
        searchTextField = new PlaceholderTextField();
        ((PlaceholderTextField) searchTextField).setPlaceholder("Type app id or name");
        // One factory per header, in order: the name label, the panel from CloudAppIpsWrapper, and
        // button panels for TEST and PROD.
        appTable = new CustomCellTable<CloudApp>(Collections.emptyList(),
                Arrays.asList("App Name", "Open Browser", "Test env", "Product env"),
                app -> {
                    JBLabel label = new JBLabel(app.getName());
                    label.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent e) {
                            // Clicking the name always opens the properties dialog in the TEST
                            // environment, whichever row is pressed.
                            CloudAppPropertiesDialog dialog = new CloudAppPropertiesDialog(app, EnvType.TEST,
                                    project);
                            dialog.show();
                        }
                    });
                    return label;
                },
                app -> {
                    CloudAppIpsWrapper wrapper = new CloudAppIpsWrapper(app);
                    return wrapper.getPanel();
                },
                app -> new CloudAppTableButtons(app, EnvType.TEST).getPanel(),
                app -> new CloudAppTableButtons(app, EnvType.PROD).getPanel());
        // Columns 2 and 3 are the Test env and Product env button columns; each is held between
        // 225 and 325 pixels wide.
        for (int i = 2; i <= 3; i++) {
            TableColumn column = appTable.getColumnModel().getColumn(i);
            column.setMinWidth(225);
            column.setMaxWidth(325);
        }
        // The scroll pane is created here so that the layout code below can place it.
        this.scrollPane = new JBScrollPane(appTable);
        this.scrollPane.setAutoscrolls(true);
    }

    // Builds the form layout: a search bar row above the app table.
    private void $$$setupUI$$$() {
        createUIComponents();
        JPanel rootPanel = new JPanel();
        this.panel = rootPanel;
        // Two rows in one column, with a 5-pixel margin on every side: the search bar on top and
        // the table below.
        rootPanel.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        Container searchBar = new JPanel();
        searchBar.setLayout(new GridLayoutManager(1, 3, new Insets(0, 10, 0, 10), -1, -1, false, false));
        rootPanel.add(searchBar, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        // The search field gets a preferred width of 150 pixels.
        searchBar.add(searchTextField, new GridConstraints(0, 0, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JButton search = new JButton();
        this.searchButton = search;
        search.setText("Search");
        searchBar.add(search, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        JButton create = new JButton();
        this.createButton = create;
        create.setText("Create");
        searchBar.add(create, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));
        Container tablePanel = new JPanel();
        tablePanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        rootPanel.add(tablePanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 7, null, null, null));
        JScrollPane tableScrollPane = this.scrollPane;
        tablePanel.add(tableScrollPane, new GridConstraints(0, 0, 1, 1, 0, 3, 7, 7, null, null, null));
        // Sets the table again as the viewport view of the scroll pane created in
        // createUIComponents.
        tableScrollPane.setViewportView(appTable);
    }

    /**
     * Returns the same panel that getCenterPanel returns.
     */
    public JComponent $$$getRootComponent$$$() {
        return this.panel;
    }

}
