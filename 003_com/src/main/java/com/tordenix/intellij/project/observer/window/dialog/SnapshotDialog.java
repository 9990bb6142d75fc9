package com.tordenix.intellij.project.observer.window.dialog;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.model.SnapshotPoint;
import com.tordenix.intellij.project.observer.model.SnapshotPointProperties;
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
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.java.debugger.JavaDebuggerEditorsProvider;

/**
 * 快照点设置窗口
 */
public class SnapshotDialog extends DialogWrapper {
    private JLabel fileLabel;
    private JLabel lineLabel;
    private JPanel panel;
    private JPanel conditionPabel;
    private JPanel watchPanel;
    private JLabel conditionHelpIcon;
    private JLabel expressionHelpIcon;
    private XDebuggerExpressionComboBox myConditionComboBox;
    private ExpressionPanel expressionPanel;

    private int line;
    private Project project;
    private VirtualFile virtualFile;
    private Editor editor;
    private SnapshotPoint snapshotPoint = null;
    private PsiManager psiManager;
    private NotificationService notificationService;


    public SnapshotDialog(Project project, VirtualFile virtualFile, int line, Editor editor, SnapshotPoint snapshotPoint) {
        super(project);
        this.editor = editor;
        this.line = line;
        this.project = project;
        this.virtualFile = virtualFile;
        this.snapshotPoint = snapshotPoint;
        $$$setupUI$$$();
        initDefaultUI();

        this.fileLabel.setText(" " + this.virtualFile.getName());
        this.lineLabel.setText(" " + (this.line + 1));
        this.psiManager = PsiManager.getInstance(project);
        this.notificationService = NotificationService.getInstance(project);

        if (snapshotPoint != null) {
            //设置表达式面板和条件面板
            if (StringUtils.isNotBlank(snapshotPoint.getProperties().getCondition())) {
                this.myConditionComboBox.setExpression(XDebuggerUtil.getInstance().createExpression(snapshotPoint.getProperties().getCondition(), JavaLanguage.INSTANCE, null, EvaluationMode.EXPRESSION));
            }
            for (String expression : snapshotPoint.getProperties().getExpressions()) {
                this.expressionPanel.addWatchExpression(XDebuggerUtil.getInstance().createExpression(expression, JavaLanguage.INSTANCE, null, EvaluationMode.EXPRESSION), -1, false);
            }
        }

        init();
    }

    private void initDefaultUI() {
        if (snapshotPoint == null) {
            setTitle("添加快照点");
        } else {
            setTitle("编辑快照点");
        }
        this.setOKButtonText("确定");
        this.setCancelButtonText("取消");
        this.conditionHelpIcon.setIcon(AppObserverIcons.HELP);
        this.expressionHelpIcon.setIcon(AppObserverIcons.HELP);

        this.myConditionComboBox = new XDebuggerExpressionComboBox(this.project, new JavaDebuggerEditorsProvider(), "breakpointCondition", XDebuggerUtil.getInstance().createPosition(this.virtualFile, this.line), true, false);
        this.conditionPabel.add(this.myConditionComboBox.getComponent(), BorderLayout.CENTER);

        this.expressionPanel = new ExpressionPanel(project, virtualFile, this.line);
        this.watchPanel.add(expressionPanel.getComponent());
    }

    @Override
    protected void doOKAction() {
        ObserverPointManager observerPointManager = ObserverPointManager.getInstance(project);
        if (this.snapshotPoint != null) {
            SnapshotPoint snapshotPoint = this.snapshotPoint.clone();
            //如果是变更，则直接变更属性即可
            SnapshotPointProperties snapshotPointProperties = snapshotPoint.getProperties();
            snapshotPointProperties.setCondition(this.myConditionComboBox.getExpression().getExpression());
            List<String> expressionList = this.expressionPanel.getExpression();
            snapshotPointProperties.setExpressions(expressionList.toArray(new String[expressionList.size()]));//表达式
            observerPointManager.changeObserverPoint(this.snapshotPoint, snapshotPoint);

            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_EDIT_SNAPSHOT);
        } else {
            SnapshotPointProperties snapshotPointProperties = new SnapshotPointProperties();
            SnapshotPoint snapshotPoint = new SnapshotPoint(project, virtualFile.getPath(), line, snapshotPointProperties);

            String path = getBreakpointPath();
            if (StringUtils.isBlank(path)) {
                notificationService.balloonError("应用观测器", "当前文件无法添加观测点");
                return;
            }

            snapshotPointProperties.setPath(path);
            snapshotPointProperties.setLine(this.line + 1);
            snapshotPointProperties.setCondition(this.myConditionComboBox.getExpression().getExpression());//条件
            List<String> expressionList = this.expressionPanel.getExpression();
            snapshotPointProperties.setExpressions(expressionList.toArray(new String[expressionList.size()]));//表达式
            observerPointManager.addObserverPoint(snapshotPoint, this.editor);

            PluginUtils.stat(EventTypeEnum.APP_OBSERVER_ADD_SNAPSHOT);
        }
        close(0);
    }

    private String getBreakpointPath() {
        //注意：此方法可能返回空值
        PsiFile psiFile = this.psiManager.findFile(this.virtualFile);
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
        panel.setLayout(new GridLayoutManager(7, 3, new Insets(5, 5, 5, 5), -1, -1, false, false));
        panel.setMinimumSize(new Dimension(520, 220));
        panel.setOpaque(true);
        panel.setPreferredSize(new Dimension(520, 220));
        final JLabel label1 = new JLabel();
        label1.setText("功能说明：在快照点位置捕捉堆栈、环境变量等信息，不会阻塞应用程序的执行。");
        panel.add(label1, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        panel.add(spacer1, new GridConstraints(6, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("文件：");
        panel.add(label2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        fileLabel = new JLabel();
        fileLabel.setText("");
        panel.add(fileLabel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("行号：");
        panel.add(label3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        lineLabel = new JLabel();
        lineLabel.setText("");
        panel.add(lineLabel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("条件：");
        panel.add(label4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        conditionPabel = new JPanel();
        conditionPabel.setLayout(new BorderLayout(0, 0));
        panel.add(conditionPabel, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("表达式：");
        panel.add(label5, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        watchPanel = new JPanel();
        watchPanel.setLayout(new BorderLayout(0, 0));
        panel.add(watchPanel, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 80), new Dimension(-1, 80), new Dimension(-1, 80)));
        final JLabel label6 = new JLabel();
        label6.setText("（仅捕获第一次触发时堆栈）");
        panel.add(label6, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        conditionHelpIcon = new JLabel();
        conditionHelpIcon.setText("");
        conditionHelpIcon.setToolTipText("触发条件，如：i == 10 || getIndex() > 0");
        panel.add(conditionHelpIcon, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        expressionHelpIcon = new JLabel();
        expressionHelpIcon.setText("");
        expressionHelpIcon.setToolTipText("在捕捉堆栈时，额外计算表达式的值，如：getToken()、token");
        panel.add(expressionHelpIcon, new GridConstraints(5, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
