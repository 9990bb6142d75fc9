package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.ObserverServerListener;
import com.tordenix.intellij.project.observer.model.BaseObserverPoint;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.service.PopupManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.project.observer.window.ObserverWindowFactory;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyun.ide.web.contract.dto.BreakpointDTO;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import org.apache.commons.collections.CollectionUtils;

public class ObserverPointDetailRecordPanel extends RecordPanel {
    private BaseObserverPoint observerPoint;
    private JPanel mainPanel;
    private JScrollPane recordPanel;
    private JButton viewBtn;
    private JButton removeBtn;
    private JButton editBtn;
    private HitRecordTable hitRecordTable;
    private Editor editor;
    private Project project;
    private ObserverServerListener myObserverServerListener;

    private final static String VIEW_ALL = "查看全部";
    private final static String POINT = "·";

    public ObserverPointDetailRecordPanel(Project project, BaseObserverPoint observerPoint, Editor editor) {
        this.observerPoint = observerPoint;
        this.project = project;
        this.editor = editor;
        $$$setupUI$$$();
        if (UIUtil.isUnderDarcula()) {
            viewBtn.setIcon(AppObserverIcons.VIEW_DARK);
            editBtn.setIcon(AppObserverIcons.EDIT_DARK);
            removeBtn.setIcon(AppObserverIcons.REMOVE_DARK);
        } else {
            viewBtn.setIcon(AppObserverIcons.VIEW);
            editBtn.setIcon(AppObserverIcons.EDIT);
            removeBtn.setIcon(AppObserverIcons.REMOVE);
        }
        hitRecordTable = new HitRecordTable(project, observerPoint);
        recordPanel.setViewportView(hitRecordTable.getTable());
        recordPanel.setBorder(null);

        myObserverServerListener = new MyObserverServerListener();
        ObserverLifecycleManager.getInstance().addObserverListener(project, myObserverServerListener);

        viewBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (observerPoint.getBreakpointDTO() == null
                        || CollectionUtils.isEmpty(observerPoint.getBreakpointDTO().getHits())) {
                    return;
                }
                PluginUtils.stat(EventTypeEnum.APP_OBSERVER_VIEW_RECORDS_IN_CONTENT);
                PopupManager.getInstance(project).cancelAllPopup();
                ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
                ToolWindow toolWindow = toolWindowManager.getToolWindow("Alibaba Cloud View");
                ObserverWindowFactory.createAndFocusDetailRecordContent(toolWindow, project, observerPoint);
            }
        });

        editBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PopupManager.getInstance(project).cancelAllPopup();
                observerPoint.showEditDialog(editor);
            }
        });

        removeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PopupManager.getInstance(project).cancelAllPopup();
                ObserverPointManager observerPointManager = ObserverPointManager.getInstance(project);
                observerPointManager.removeObserverPoint(observerPoint);
            }
        });

        renderData();
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    private void renderData() {
        int hitCount = 0;
        if(observerPoint.getBreakpointDTO() != null) {
            hitCount = observerPoint.getBreakpointDTO().getHits().size();
        }
        if (hitCount == 0) {
            viewBtn.setText(VIEW_ALL);
            viewBtn.setEnabled(false);
            viewBtn.setToolTipText("暂无记录，无法查看");
        } else if (hitCount > 0 && hitCount < 99) {
            viewBtn.setText(VIEW_ALL + POINT + hitCount);
            viewBtn.setEnabled(true);
            viewBtn.setToolTipText(null);
        } else {
            viewBtn.setText(VIEW_ALL + POINT + "99+");
            viewBtn.setEnabled(true);
            viewBtn.setToolTipText(null);
        }

        if(observerPoint.getBreakpointDTO() != null) {
            hitRecordTable.reloadData(observerPoint.getBreakpointDTO().getHits());
        }
        recordPanel.setBorder(null);

    }

    public JComponent getComponent() {
        recordPanel.setBorder(null);
        return mainPanel;
    }

    public class MyObserverServerListener implements ObserverServerListener {
        @Override
        public void onServerRecordsReceived(List<BreakpointDTO> breakpointDTOS) {
            BreakpointDTO currentBreakpoint = observerPoint.getBreakpointDTO();
            if (currentBreakpoint == null
                    || StringUtils.isBlank(currentBreakpoint.getId())) {
                return;
            }
            BreakpointDTO hitBreakpoint = null;
            for (BreakpointDTO temp : breakpointDTOS) {
                if (currentBreakpoint.getId().equals(temp.getId())) {
                    hitBreakpoint = temp;
                    break;
                }
            }
            if (hitBreakpoint != null) {
                observerPoint.setBreakpointDTO(hitBreakpoint);
                renderData();
            }
        }
    }

    public void clearBorder() {
        recordPanel.setBorder(null);
    }

    @Override
    public void dispose() {
        ObserverLifecycleManager.getInstance().removeObserverListener(project, myObserverServerListener);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        mainPanel.setMaximumSize(new Dimension(750, 200));
        mainPanel.setMinimumSize(new Dimension(750, 200));
        mainPanel.setPreferredSize(new Dimension(750, 200));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(8, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, BorderLayout.NORTH);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 16, 0, 16), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        viewBtn = new JButton();
        viewBtn.setText("");
        panel2.add(viewBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        removeBtn = new JButton();
        removeBtn.setText("删除观测点");
        panel2.add(removeBtn, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        editBtn = new JButton();
        editBtn.setText("编辑观测点");
        panel2.add(editBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSeparator separator1 = new JSeparator();
        panel1.add(separator1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(8, 8, 8, 8), -1, -1, false, false));
        mainPanel.add(panel3, BorderLayout.CENTER);
        recordPanel = new JScrollPane();
        panel3.add(recordPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
