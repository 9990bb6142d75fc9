/*
 * Edits the query filters (data ID, group, tags, app name, list size) held in a search model owned
 * by the caller, then triggers a search on the root node. initData copies the non-empty model
 * values into the fields. doOKAction writes the trimmed text back into that same model object
 * before calling node.doSearch(). The app row is hidden for the acm config center type. The model
 * changes only when OK is pressed.
 */
package com.tordenix.intellij.project.microservice.edas.dialog;

import com.tordenix.intellij.model.edas.EdasMicroConfigurationSearchModel;
import com.tordenix.intellij.project.microservice.edas.ConfigCenterType;
import com.tordenix.intellij.project.microservice.edas.MicroConfigurationRootNode;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.gradle.internal.impldep.javax.annotation.Nullable;

public class MicroConfigurationSearchConditionDialog extends DialogWrapper {
    private JPanel rootPanel;
    private JTextField groupTxt;
    private JTextField dataTxt;
    private JTextField appTxt;
    private JTextField tagsTxt;
    private JButton resetBtn;
    private JTextField listSizeTxt;
    private JLabel appLabel;

    private MicroConfigurationRootNode node;
    private ConfigCenterType configCenterType;
    private EdasMicroConfigurationSearchModel searchModel;

    /**
     * The UI is built before init() so that createCenterPanel has a panel to return. node,
     * searchModel and configCenterType are assigned before initData, which reads the last two.
     */
    public MicroConfigurationSearchConditionDialog(Project project, MicroConfigurationRootNode node, EdasMicroConfigurationSearchModel searchModel, ConfigCenterType configCenterType) {
        super(project);
        $$$setupUI$$$();
        this.setOKButtonText("确认");
        this.setCancelButtonText("取消");
        this.setTitle("设置查询条件");
        init();
        this.node = node;
        this.searchModel = searchModel;
        this.configCenterType = configCenterType;
        initData();
        addListener();
    }

    private void addListener() {
        // Only clears the fields; nothing is written to searchModel until OK, so cancelling after
        // a reset keeps the previous filters.
        resetBtn.addActionListener(event -> {
            dataTxt.setText("");
            groupTxt.setText("");
            tagsTxt.setText("");
            appTxt.setText("");
            listSizeTxt.setText("");
        });
    }

    private void initData() {
        // Only the widgets are hidden. appTxt is still filled from the model below and read again
        // in doOKAction, so an app name already in the model is kept through an OK under acm.
        if (configCenterType == ConfigCenterType.acm) {
            appLabel.setVisible(false);
            appTxt.setVisible(false);
        }

        if (StringUtils.isNotEmpty(searchModel.getDataId())) {
            dataTxt.setText(searchModel.getDataId());
        }

        if (StringUtils.isNotEmpty(searchModel.getGroup())) {
            groupTxt.setText(searchModel.getGroup());
        }

        if (StringUtils.isNotEmpty(searchModel.getTags())) {
            tagsTxt.setText(searchModel.getTags());
        }

        if (StringUtils.isNotEmpty(searchModel.getAppName())) {
            appTxt.setText(searchModel.getAppName());
        }

        // A size of 0 or less leaves the field blank, so its placeholder text shows instead.
        if (searchModel.getListSize() > 0) {
            listSizeTxt.setText(String.valueOf(searchModel.getListSize()));
        }
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected void doOKAction() {

        // isNotEmpty is checked before trimming. Whitespace-only input like "  " passes the check
        // and is stored as "", the same as an empty field. A blank text filter is always set to ""
        // rather than left at its old value.
        if (StringUtils.isNotEmpty(dataTxt.getText())) {
            searchModel.setDataId(dataTxt.getText().trim());
        } else {
            searchModel.setDataId("");
        }

        if (StringUtils.isNotEmpty(groupTxt.getText())) {
            searchModel.setGroup(groupTxt.getText().trim());
        } else {
            searchModel.setGroup("");
        }

        if (StringUtils.isNotEmpty(tagsTxt.getText())) {
            searchModel.setTags(tagsTxt.getText().trim());
        } else {
            searchModel.setTags("");
        }

        if (StringUtils.isNotEmpty(appTxt.getText())) {
            searchModel.setAppName(appTxt.getText().trim());
        } else {
            searchModel.setAppName("");
        }

        // Unlike the text filters, an empty size field (for example after reset) leaves listSize
        // at its previous value. Otherwise the text is parsed: "20" stores 20, "-5" or "0" stores
        // 0, and "abc" throws NumberFormatException and also stores 0.
        if (StringUtils.isNotEmpty(listSizeTxt.getText())) {
            int size;
            try {
                size = Integer.parseInt(listSizeTxt.getText().trim());
            } catch (NumberFormatException ex) {
                // non-numeric input falls back to no size limit
                size = 0;
            }
            if (size > 0) {
                searchModel.setListSize(size);
            } else {
                searchModel.setListSize(0);
            }
        }

        // The model is fully updated before doSearch is called, and the dialog closes only after
        // doSearch returns.
        node.doSearch();
        super.doOKAction();
    }

    /**
     * Creates the two fields that show grey placeholder text while they are empty.
     */
    private void createUIComponents() {
        dataTxt = new JBTextField();
        ((JBTextField) dataTxt).getEmptyText().setText("支持模糊查询");
        listSizeTxt = new JBTextField();
        ((JBTextField) listSizeTxt).getEmptyText().setText("列表显示个数，最大不能超过50");
    }

    private void $$$setupUI$$$() {
        // Must come first, because dataTxt and listSizeTxt are created only in createUIComponents;
        // the form below adds them without creating them.
        createUIComponents();
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));

        JPanel formPanel = new JPanel();
        // Five label/field rows in two columns: group, data ID, app, tags, list size. The app
        // row's label and field are the ones initData may hide.
        formPanel.setLayout(new GridLayoutManager(5, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(formPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, new Dimension(500, -1), null));
        JLabel groupLabel = new JLabel();
        groupLabel.setText("Group:");
        formPanel.add(groupLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        groupTxt = new JTextField();
        formPanel.add(groupTxt, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(500, -1), null));
        JLabel dataIdLabel = new JLabel();
        dataIdLabel.setText("DataID:");
        formPanel.add(dataIdLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        formPanel.add(dataTxt, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(500, -1), null));
        appLabel = new JLabel();
        appLabel.setText("所属应用：");
        formPanel.add(appLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        appTxt = new JTextField();
        formPanel.add(appTxt, new GridConstraints(2, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(500, -1), null));
        JLabel tagsLabel = new JLabel();
        tagsLabel.setText("标签：");
        formPanel.add(tagsLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        tagsTxt = new JTextField();
        formPanel.add(tagsTxt, new GridConstraints(3, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(500, -1), null));
        JLabel listSizeLabel = new JLabel();
        listSizeLabel.setText("列表大小：");
        formPanel.add(listSizeLabel, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        formPanel.add(listSizeTxt, new GridConstraints(4, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        rootPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        JPanel buttonPanel = new JPanel();
        // The reset button sits in column 1, with a spacer filling column 0 to its left.
        buttonPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(buttonPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        resetBtn = new JButton();
        resetBtn.setText("重置");
        buttonPanel.add(resetBtn, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 0, null, null, null));
        buttonPanel.add(new Spacer(), new GridConstraints(0, 0, 1, 1, 0, 1, 6, 1, null, null, null));
    }

    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
