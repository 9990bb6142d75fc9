package com.tordenix.intellij.window.view.tab;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.component.CustomCellTable;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.tordenix.intellij.window.view.dialog.CloudAppPropertiesDialog;
import com.tordenix.intellij.window.view.dialog.NoAccountDialog;
import com.tordenix.intellij.window.view.table.CloudAppIpsWrapper;
import com.tordenix.intellij.window.view.table.CloudAppTableButtons;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListWorkspacesResponse;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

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

    private final static Logger logger = LogManager.getLogger(CloudAppContent.class);
    private JPanel panel;
    private JTextField searchTextField;
    private JButton searchButton;
    private JButton createButton;
    private JTable appTable;
    private JScrollPane scrollPane;
    private CloudAppService appService;

    public CloudAppContent() {
        super(null, "Alibaba Mini Program View", false);
        $$$setupUI$$$();
        initAppService();
        addListeners();
        searchClicked();
    }

    public void initAppService() {
        AccountModel account = AccountUtils.getDefaultAccount();
        if (account == null) {
            appService = null;
            return;
        }
        appService = new CloudAppService(account.getAk(), account.getSecret());
    }

    private void addListeners() {
        createButton
            .addActionListener(e -> UiUtils.openLink("https://mp.console.aliyun.com/cloudAppList"));
        searchButton.addActionListener(e -> searchClicked());
    }

    private void searchClicked() {
        if (appService == null) {
            AccountModel account = AccountUtils.getDefaultAccount();
            if (account != null) {
                appService = new CloudAppService(account.getAk(), account.getSecret());
            } else if (UiUtils.contentIsShowing(CloudAppContent.class,
                ProjectUtil.guessCurrentProject(panel))) {
                NoAccountDialog noAccountDialog = new NoAccountDialog();
                noAccountDialog.show();
            }
        }

        List<CloudApp> apps = Collections.emptyList();
        try {
            if (appService != null) {
                List<ListWorkspacesResponse.Workspace> listWorkSpace = appService.getListWorkSpace();
                if (!CollectionUtils.isEmpty(listWorkSpace)) {
                    apps = appService.getCloudAppList();
                    if (!StringUtils.isBlank(searchTextField.getText())) {
                        apps = appService.getCloudAppList(apps, searchTextField.getText());
                    }
                }
            }
        } catch (ClientException | HttpResponseException e) {
            logger.error("get app list failed", e);
            if (UiUtils.contentIsShowing(CloudAppContent.class,
                ProjectUtil.guessCurrentProject(panel))) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
            }
            apps = Collections.emptyList();
        }
        ((CustomCellTable<CloudApp>)appTable).setData(apps);
        ((CustomCellTable<CloudApp>)appTable).dataUpdated();
    }

    @Override
    protected JPanel getCenterPanel() {
        return panel;
    }

    private void createUIComponents() {
        searchTextField = new PlaceholderTextField();
        ((PlaceholderTextField)searchTextField).setPlaceholder("Type app id or name");
        appTable = new CustomCellTable<CloudApp>(Collections.emptyList(),
            Arrays.asList("App Name", "Open Browser", "Test env", "Product env"),
            app -> {
                JBLabel button = new JBLabel(app.getName());
                button.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        CloudAppPropertiesDialog dialog = new CloudAppPropertiesDialog(app,
                            EnvType.TEST, ProjectUtil.guessCurrentProject(panel));
                        dialog.show();
                    }
                });
                return button;
            }, app -> new CloudAppIpsWrapper(app).getPanel(),
            app -> new CloudAppTableButtons(app, EnvType.TEST).getPanel(),
            app -> new CloudAppTableButtons(app, EnvType.PROD).getPanel());
        for (int i = 2; i <= 3; i++) {
            TableColumn column = appTable.getColumnModel().getColumn(i);
            column.setMinWidth(225);
            column.setMaxWidth(325);
        }
        scrollPane = new JBScrollPane(appTable);
        scrollPane.setAutoscrolls(true);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 3, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.add(searchTextField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        searchButton = new JButton();
        searchButton.setText("Search");
        panel1.add(searchButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        createButton = new JButton();
        createButton.setText("Create");
        panel1.add(createButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 1, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        panel2.add(scrollPane, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        scrollPane.setViewportView(appTable);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
