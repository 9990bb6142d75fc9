/*
 * A modal dialog in which the user picks one search condition (none, service name, provider IP or
 * app), and the choice is written into a shared search model before the tree node runs its search
 * again. The constructor builds the Swing layout, sets up the dialog, fills the controls from the
 * model's current values and then attaches listeners; each condition shows only its own input row.
 * Picking the app condition fetches the namespace's apps on a worker thread and refills the app
 * combo on the UI thread, keeping the current pick when it is still in the list. On OK the input
 * is validated, normalized and stored into the model, and then node.doSearch runs before the
 * dialog closes.
 */
package com.tordenix.intellij.project.microservice.edas.dialog;

import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasMicroserviceSearchModel;
import com.tordenix.intellij.project.microservice.edas.MicroserviceSearchType;
import com.tordenix.intellij.project.microservice.edas.MicroserviceTypeNode;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.gradle.internal.impldep.javax.annotation.Nullable;

public class MicroserviceSearchConditionDialog extends DialogWrapper {
    private JPanel rootPanel;
    private JComboBox<MicroserviceSearchType> conditionCombo;
    private JTextField serviceNameTxt;
    private JTextField ipTxt;
    private JComboBox<EdasAppModel> appCombo;
    private JButton resetBtn;
    private JLabel serviceNameLabel;
    private JLabel ipLabel;
    private JLabel appLabel;
    /**
     * Tree node whose doSearch is called after OK; the search model is read when the dialog opens
     * and overwritten on OK, and the API service is used only by loadApp.
     */
    private MicroserviceTypeNode node;
    private EdasMicroserviceSearchModel searchModel;
    private EdasApiService edasApiService;

    public MicroserviceSearchConditionDialog(Project project, MicroserviceTypeNode node, EdasMicroserviceSearchModel searchModel,
                                             EdasApiService edasApiService) {
        super(project);
        // Must run before init(), because init() calls createCenterPanel(), which returns
        // rootPanel; called later, the dialog would get a null center panel.
        $$$setupUI$$$();
        setOKButtonText("确认");
        setCancelButtonText("取消");
        setTitle("设置查询条件");
        init();
        // Assigned after init() but before initData(), which reads searchModel and may start
        // loadApp, which uses edasApiService.
        this.node = node;
        this.searchModel = searchModel;
        this.edasApiService = edasApiService;
        initData();
        // Listeners are attached after initData() so that its own selection of a condition does
        // not fire itemStateChanged; initData adjusts the rows and loads apps itself instead.
        addListener();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected void doOKAction() {
        // On invalid input the dialog stays open; alertError shows the message later on the UI
        // thread.
        if (!checkValid()) {
            return;
        }
        MicroserviceSearchType searchType = (MicroserviceSearchType) conditionCombo.getSelectedItem();
        // Stored as the enum name string; initData turns it back into the enum through getByName
        // when the dialog is opened again.
        searchModel.setSearchType(searchType.name());
        // Every field is written whatever condition is chosen, so values in hidden rows are kept
        // too; empty input becomes "" rather than null.
        if (StringUtils.isEmpty(ipTxt.getText())) {
            searchModel.setIp("");
        } else {
            String ip = ipTxt.getText().trim();
            if (ip.contains(":")) {
                ip = ip.split(":")[0];
            }
            searchModel.setIp(ip);
        }
        if (StringUtils.isEmpty(serviceNameTxt.getText())) {
            searchModel.setServiceName("");
        } else {
            searchModel.setServiceName(serviceNameTxt.getText().trim());
        }
        // No selection, or an entry whose appId is "-1", is stored as a null app.
        if (appCombo.getSelectedItem() != null && !((EdasAppModel) appCombo.getSelectedItem()).getAppId().equals("-1")) {
            searchModel.setApp((EdasAppModel) appCombo.getSelectedItem());
        } else {
            searchModel.setApp(null);
        }
        // The search runs with the updated model before super.doOKAction() closes the dialog.
        node.doSearch();
        super.doOKAction();
    }

    /**
     * Passes when no condition is selected or the condition is none; service, app and providerIp
     * each need their own input, and a failure shows one error and returns false.
     */
    private boolean checkValid() {
        if (conditionCombo.getSelectedItem() == null) {
            return true;
        }
        MicroserviceSearchType searchType = (MicroserviceSearchType) conditionCombo.getSelectedItem();
        switch (searchType) {
            case none:
                return true;
            case service:
                if (StringUtils.isEmpty(serviceNameTxt.getText())) {
                    alertError("服务名称为空");
                    return false;
                }
                break;
            case app:
                // An app entry with appId "-1" counts as not selected, as it does in doOKAction.
                if (appCombo.getSelectedItem() == null || ((EdasAppModel) appCombo.getSelectedItem()).getAppId().equals("-1")) {
                    alertError("应用未选择");
                    return false;
                }
                break;
            case providerIp:
                if (StringUtils.isEmpty(ipTxt.getText())) {
                    alertError("IP地址为空");
                    return false;
                }
                break;
        }
        return true;
    }


    private void initData() {
        // The order of these calls sets the order of the entries in the combo.
        conditionCombo.addItem(MicroserviceSearchType.none);
        conditionCombo.addItem(MicroserviceSearchType.service);
        conditionCombo.addItem(MicroserviceSearchType.providerIp);
        conditionCombo.addItem(MicroserviceSearchType.app);
        if (StringUtils.isNotEmpty(searchModel.getSearchType())) {
            MicroserviceSearchType type = MicroserviceSearchType.getByName(searchModel.getSearchType());
            conditionCombo.setSelectedItem(type);
        } else {
            conditionCombo.setSelectedItem(node);
        }
        if (StringUtils.isNotEmpty(searchModel.getIp())) {
            ipTxt.setText(searchModel.getIp());
        }
        if (StringUtils.isNotEmpty(searchModel.getServiceName())) {
            serviceNameTxt.setText(searchModel.getServiceName());
        }
        // At first the app combo holds one entry, either the saved app or the placeholder; the
        // full list is fetched only when the app condition is active.
        if (searchModel.getApp() != null) {
            appCombo.addItem(searchModel.getApp());
        } else {
            appCombo.addItem(EdasAppModel.SELECT_TIPS);
        }
        appCombo.setSelectedIndex(0);
        // Hides the rows that do not belong to the restored condition before the dialog is shown.
        adjustComponentToCondition();
        // The item listener is not attached yet, so the app list has to be loaded here when the
        // restored condition is app.
        if (conditionCombo.getSelectedItem() == MicroserviceSearchType.app) {
            loadApp();
        }
    }

    /**
     * Exactly one input row is visible for service, app and providerIp, and none for none; a null
     * selection leaves visibility as it is.
     */
    private void adjustComponentToCondition() {
        MicroserviceSearchType type = (MicroserviceSearchType) conditionCombo.getSelectedItem();
        if (type == null) {
            return;
        }
        switch (type) {
            case none:
                setIpComponentVisible(false);
                setServiceNameComponentVisible(false);
                setAppComponentVisible(false);
                break;
            case service:
                setIpComponentVisible(false);
                setServiceNameComponentVisible(true);
                setAppComponentVisible(false);
                break;
            case app:
                setIpComponentVisible(false);
                setServiceNameComponentVisible(false);
                setAppComponentVisible(true);
                break;
            case providerIp:
                setIpComponentVisible(true);
                setServiceNameComponentVisible(false);
                setAppComponentVisible(false);
                break;
        }
    }

    private void addListener() {
        // Reset clears the condition, service name and IP but leaves the app combo as it is;
        // selecting none goes through the item listener, which hides the rows.
        resetBtn.addActionListener(e -> {
            conditionCombo.setSelectedItem(MicroserviceSearchType.none);
            serviceNameTxt.setText("");
            ipTxt.setText("");
        });
        conditionCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox fires DESELECTED for the old item and SELECTED for the new one;
                // reacting only to SELECTED keeps the rows from being adjusted, and apps loaded,
                // twice per change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    adjustComponentToCondition();
                    if (conditionCombo.getSelectedItem() == MicroserviceSearchType.app) {
                        loadApp();
                    }
                }
            }
        });
    }

    /**
     * Each row's label and input are shown or hidden together so that no orphan label is left.
     */
    private void setServiceNameComponentVisible(boolean visible) {
        serviceNameLabel.setVisible(visible);
        serviceNameTxt.setVisible(visible);
    }

    private void setIpComponentVisible(boolean visible) {
        ipLabel.setVisible(visible);
        ipTxt.setVisible(visible);
    }

    private void setAppComponentVisible(boolean visible) {
        appLabel.setVisible(visible);
        appCombo.setVisible(visible);
    }

    /**
     * Runs first in $$$setupUI$$$, so both text fields exist before they are added to the grid;
     * JBTextField shows the given hint text while the field is empty.
     */
    private void createUIComponents() {
        ipTxt = new JBTextField();
        ((JBTextField) ipTxt).getEmptyText().setText("请输入服务提供者IP");
        serviceNameTxt = new JBTextField();
        ((JBTextField) serviceNameTxt).getEmptyText().setText("请输入服务名称，支持模糊搜索");
    }


    /**
     * The service call runs off the event thread so the modal dialog does not freeze; each switch
     * to the app condition starts a new thread and a new fetch.
     */
    private void loadApp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<EdasAppModel> apps = edasApiService.getNamespaceApps(searchModel.getRegionId(), searchModel.getNamespace());
                    Iterator<EdasAppModel> iterator = apps.iterator();
                    while (iterator.hasNext()) {
                        EdasAppModel m = iterator.next();
                        if (m.getRegionId() == null || !m.getRegionId().equals(searchModel.getNamespace())) {
                            iterator.remove();
                        }
                    }
                    // invokeAndWait with ModalityState.any() lets the update run while this modal
                    // dialog is open, and the combo is touched only on the UI thread.
                    ApplicationManager.getApplication().invokeAndWait(() -> {
                        // The selection is read on the UI thread; for example, if the current pick
                        // has appId "a1" and the fetched list has "a1", that entry is selected
                        // again.
                        EdasAppModel selectedAppModel = (EdasAppModel) appCombo.getSelectedItem();
                        String selectedAppId = selectedAppModel != null ? selectedAppModel.getAppId() : null;
                        EdasAppModel target = null;
                        for (EdasAppModel app : apps) {
                            if (app.getAppId() != null && app.getAppId().equals(selectedAppId)) {
                                target = app;
                                break;
                            }
                        }
                        // If the current pick is not in the fetched list, the placeholder is put
                        // at index 0 and selected at the end.
                        if (target == null) {
                            apps.add(0, EdasAppModel.SELECT_TIPS);
                        }
                        // The old entries are cleared first so that a reload does not pile up
                        // duplicates.
                        appCombo.removeAllItems();
                        for (EdasAppModel app : apps) {
                            appCombo.addItem(app);
                        }
                        if (target != null) {
                            appCombo.setSelectedItem(target);
                        } else {
                            appCombo.setSelectedIndex(0);
                        }
                    }, ModalityState.any());
                } catch (Exception e) {
                    alertError("查询应用列表失败: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Posted with invokeLater so that it can be called both from loadApp's worker thread and from
     * the event thread during validation.
     */
    private void alertError(String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, "服务查询");
            }
        }, ModalityState.defaultModalityState());
    }

    /**
     * rootPanel is a 3-row grid: a 4x2 form (condition, service name, IP, app), a row with the
     * reset button, and a vertical spacer that takes the extra height.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("查询条件：");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        conditionCombo = new JComboBox();
        // Inputs in the second column get a preferred width of 500, and -1 leaves the height to
        // the component.
        panel1.add(conditionCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(500, -1), null, 0, false));
        serviceNameLabel = new JLabel();
        serviceNameLabel.setText("服务名：");
        panel1.add(serviceNameLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel1.add(serviceNameTxt, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(500, -1), null, 0, false));
        ipLabel = new JLabel();
        ipLabel.setText("IP：");
        panel1.add(ipLabel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel1.add(ipTxt, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(500, -1), null, 0, false));
        appLabel = new JLabel();
        appLabel.setText("应用：");
        panel1.add(appLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        appCombo = new JComboBox();
        panel1.add(appCombo, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(500, -1), null, 0, false));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        resetBtn = new JButton();
        resetBtn.setText("重置");
        panel2.add(resetBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
        // The spacer in column 0 grows and pushes the reset button to the right.
        panel2.add(spacer2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that createCenterPanel gives the dialog.
        return rootPanel;
    }
}
