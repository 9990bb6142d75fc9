package com.tordenix.intellij.project.observer.window.dialog;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.MethodDurationPoint;
import com.tordenix.intellij.project.observer.model.MethodDurationPointProperties;
import com.tordenix.intellij.project.observer.service.ObserverPointManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.debugger.engine.DebuggerUtils;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.evaluation.EvaluationMode;
import com.intellij.xdebugger.impl.ui.XDebuggerExpressionComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.java.debugger.JavaDebuggerEditorsProvider;

/**
 * 方法耗时统计设置窗口
 */
public class MethodDurationDialog extends DialogWrapper {
    private JPanel panel;
    private JLabel lineLabel;
    private JPanel myConditionExpressionPanel;
    private JLabel conditionHelpIcon;
    private XDebuggerExpressionComboBox myConditionComboBox;

    private PsiManager psiManager;
    private NotificationService notificationService;
    private Project project;
    private VirtualFile virtualFile;
    private int line;
    private Editor editor;
    private MethodDurationPoint methodDurationPoint;

    public MethodDurationDialog(Project project, VirtualFile virtualFile, int line, Editor editor, MethodDurationPoint methodDurationPoint) {
        super(project);
        this.editor = editor;
        this.project = project;
        this.virtualFile = virtualFile;
        this.methodDurationPoint = methodDurationPoint;
        this.line = line;
        $$$setupUI$$$();
        psiManager = PsiManager.getInstance(project);
        notificationService = NotificationService.getInstance(project);

        initDefaultUI();
        lineLabel.setText(" " + (line + 1));
        if (methodDurationPoint != null) {
            if (StringUtils.isNotBlank(methodDurationPoint.getProperties().getCondition())) {
                this.myConditionComboBox.setExpression(XDebuggerUtil.getInstance().createExpression(methodDurationPoint.getProperties().getCondition(), JavaLanguage.INSTANCE, null, EvaluationMode.EXPRESSION));
            }
        }
        init();
    }

    private void initDefaultUI() {
        if (methodDurationPoint == null) {
            setTitle("添加方法耗时统计");
        } else {
            setTitle("修改方法耗时统计");
        }
        conditionHelpIcon.setIcon(AppObserverIcons.HELP);
        this.setOKButtonText("确定");
        this.setCancelButtonText("取消");
        myConditionComboBox = new XDebuggerExpressionComboBox(this.project, new JavaDebuggerEditorsProvider(), "breakpointCondition", XDebuggerUtil.getInstance().createPosition(virtualFile, line), true, false);
        myConditionExpressionPanel.add(myConditionComboBox.getComponent(), BorderLayout.CENTER);
    }

    @Override
    protected void doOKAction() {
        ObserverPointManager observerPointManager = ObserverPointManager.getInstance(project);
        if (this.methodDurationPoint != null) {
            MethodDurationPoint methodDurationPoint = this.methodDurationPoint.clone();
            //如果是变更，则直接变更属性即可
            MethodDurationPointProperties methodDurationPointProperties = methodDurationPoint.getProperties();
            methodDurationPointProperties.setCondition(this.myConditionComboBox.getExpression().getExpression());
            observerPointManager.changeObserverPoint(this.methodDurationPoint, methodDurationPoint);

            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_EDIT_METHOD_DURATION);
        } else {
            MethodDurationPointProperties methodDurationPointProperties = new MethodDurationPointProperties();
            MethodDurationPoint methodDurationPoint = new MethodDurationPoint(project, virtualFile, line, methodDurationPointProperties);

            String path = getBreakpointPath();
            if (StringUtils.isBlank(path)) {
                notificationService.balloonError("应用观测器", "当前文件无法添加观测点");
                return;
            }

            methodDurationPointProperties.setPath(path);
            methodDurationPointProperties.setLine(this.line + 1);
            methodDurationPointProperties.setCondition(myConditionComboBox.getExpression().getExpression());
            observerPointManager.addObserverPoint(methodDurationPoint, editor);
            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_METHOD_DURATION);
        }
        close(0);
    }

    private String getBreakpointPath() {
        PsiFile psiFile = psiManager.findFile(virtualFile);
        if (psiFile != null && DebuggerUtils.isBreakpointAware(psiFile)) {
            return ((PsiClassOwner) psiFile).getPackageName().replace('.', '/') + "/" + psiFile.getName();
        }
        return null;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(4, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel.setMaximumSize(new Dimension(480, 90));
        panel.setMinimumSize(new Dimension(480, 90));
        panel.setPreferredSize(new Dimension(480, 90));
        final JLabel label1 = new JLabel();
        label1.setText("功能说明：统计方法执行耗时");
        panel.add(label1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel.add(spacer1, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("行号：");
        panel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        lineLabel = new JLabel();
        lineLabel.setText("");
        panel.add(lineLabel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("条件：");
        panel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        myConditionExpressionPanel = new JPanel();
        myConditionExpressionPanel.setLayout(new BorderLayout(0, 0));
        panel.add(myConditionExpressionPanel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        conditionHelpIcon = new JLabel();
        conditionHelpIcon.setText("");
        conditionHelpIcon.setToolTipText("触发条件，如：i == 10 || getIndex() > 0");
        panel.add(conditionHelpIcon, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
