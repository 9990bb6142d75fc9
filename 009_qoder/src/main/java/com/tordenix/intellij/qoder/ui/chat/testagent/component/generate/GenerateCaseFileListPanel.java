/*
 * Renders the test-generation stage's list view: a summary row on top and one
 * GenerateCaseFileItemPanel per file below, both driven by the parent component's methodMap and
 * overallGeneratingList. The summary shows pending method and file counts until any method leaves
 * the confirm state, then completed/total progress plus success, failure and compile-error
 * counters. Item panels are built once during construction from overallGeneratingList. The public
 * update, stop, language and selection methods fan out to every item panel in the list box.
 * updateSummaryLabel does not track methodMap by itself, so callers must invoke it again after
 * method states change.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseFileDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodDTO;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

public class GenerateCaseFileListPanel extends JPanel {

    /**
     * 父组件
     */
    @Getter
    private GenerateCaseStageComponent parentComponent;

    private JLabel summaryCountLabel;

    /**
     * Stays empty until the first progress update, and its emptiness is the signal that the three
     * counter labels still need building.
     */
    private Box statisticsCountBox;

    /**
     * These three counter labels are null until updateSummaryLabel first takes the progress
     * branch, and are reused on every later call.
     */
    JLabel runningSuccessLabel;

    JLabel runningFailedLabel;

    JLabel compileErrorIcon;

    /**
     * Holds the per-file item panels, and the fan-out methods below skip any child that is not a
     * GenerateCaseFileItemPanel.
     */
    private Box fileListArea;

    /**
     * setup runs immediately and reads the parent's overallGeneratingList and methodMap, so both
     * must already be filled when this is called.
     */
    public GenerateCaseFileListPanel(GenerateCaseStageComponent component) {
        super();
        this.parentComponent = component;
        setup();
    }

    private void setup() {
        // 设置主面板的布局为垂直BoxLayout
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setOpaque(true);
        this.setBackground(ColorUtil.getEditorBackgroundColor());
        this.setBorder(new JBEmptyBorder(8, 12, 0, 12));

        JPanel summaryPanel = new JPanel();
        summaryPanel.setOpaque(false);
        summaryPanel.setLayout(new BorderLayout());
        // Only the 32-pixel height matters here; it keeps the summary row from stretching in the
        // vertical BoxLayout.
        summaryPanel.setPreferredSize(new Dimension(-1, 32));
        // Draws a 2-pixel bottom rule that separates the summary row from the file list.
        summaryPanel.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(),
                0, 0, 2, 0));

        this.summaryCountLabel = new JLabel();
        this.summaryCountLabel.setFont(this.summaryCountLabel.getFont().deriveFont(13f));

        this.statisticsCountBox = Box.createHorizontalBox();
        summaryPanel.add(this.statisticsCountBox, BorderLayout.EAST);

        // Must run after both summaryCountLabel and statisticsCountBox exist, because
        // updateSummaryLabel writes to both.
        updateSummaryLabel();

        summaryPanel.add(this.summaryCountLabel, BorderLayout.WEST);

        this.add(summaryPanel);

        // 添加文件列表区域
        this.fileListArea = Box.createVerticalBox();
        // 渲染已有文件
        for (GenerateCaseFileDTO file : parentComponent.overallGeneratingList) {
            // Each item panel gets this list panel as its parent and only the file path, from
            // which it builds its own rows.
            GenerateCaseFileItemPanel generateTestFileItemPanel = new GenerateCaseFileItemPanel(this, file.getFilePath());
            this.fileListArea.add(generateTestFileItemPanel);
        }
        this.add(fileListArea);
    }

    /**
     * Recomputes both summary parts from scratch on every call. A null state counts as needing
     * confirmation, finished methods add their statistics, and other states count only toward the
     * total; skipped cases are folded into the failed count. Example: three methods with one
     * NEED_CONFIRM, one finished and one running take the progress branch and show 1 completed of
     * 3.
     */
    public void updateSummaryLabel() {
        // 方法完成数
        int completedMethodCount = 0;

        // 需要人工确认的数量
        int needConfirmMethodCount = 0;

        // 测试用例数
        int caseRunningSuccessCount = 0;
        int caseRunningFailedCount = 0;
        int caseCompileFailedCount = 0;

        // 统计
        for (GenerateCaseMethodDTO methodDTO : parentComponent.methodMap.values()) {
            if (methodDTO.getState() == null || methodDTO.getState().isNeedConfirm()) {
                needConfirmMethodCount++;
            } else if (methodDTO.getState().isFinished()) {
                completedMethodCount++;
                if (methodDTO.getStatistics() != null) {
                    caseRunningSuccessCount += methodDTO.getStatistics().getCaseRunningSuccessCount();
                    caseRunningFailedCount += methodDTO.getStatistics().getCaseRunningFailedCount();
                    caseRunningFailedCount += methodDTO.getStatistics().getCaseRunningSkippedCount();
                    caseCompileFailedCount += methodDTO.getStatistics().getCaseCompileFailedCount();
                }
            }
        }

        // 已开始生成/执行
        if (needConfirmMethodCount < parentComponent.methodMap.size()) {
            // Sizes 0 and 1 use the singular message key, and both keys take completed count then
            // total.
            if (parentComponent.methodMap.size() <= 1) {
                this.summaryCountLabel.setText(String.format(
                        CosyBundle.message("test.agent.generateCase.method.progress.summary.method"),
                        completedMethodCount,
                        parentComponent.methodMap.size()
                ));
            } else {
                this.summaryCountLabel.setText(String.format(
                        CosyBundle.message("test.agent.generateCase.method.progress.summary.methods"),
                        completedMethodCount,
                        parentComponent.methodMap.size()
                ));
            }
            // The labels are built only on the first progress call, with 12-pixel struts between
            // them, so repeated calls update text without adding duplicates.
            if (this.statisticsCountBox.getComponents().length == 0) {
                this.runningSuccessLabel = new JLabel();
                this.runningSuccessLabel.setToolTipText(CosyBundle.message("test.agent.run.success.icon.tooltips"));
                this.runningSuccessLabel.setIcon(QoderIcons.TestRunSuccessIcon);
                this.statisticsCountBox.add(this.runningSuccessLabel);
                this.statisticsCountBox.add(Box.createHorizontalStrut(12));

                this.runningFailedLabel = new JLabel();
                this.runningFailedLabel.setToolTipText(CosyBundle.message("test.agent.run.fail.icon.tooltips"));
                this.runningFailedLabel.setIcon(QoderIcons.TestRunErrorIcon);
                this.statisticsCountBox.add(this.runningFailedLabel);
                this.statisticsCountBox.add(Box.createHorizontalStrut(12));

                this.compileErrorIcon = new JLabel();
                this.compileErrorIcon.setToolTipText(CosyBundle.message("test.agent.compile.error.icon.tooltips"));
                this.compileErrorIcon.setIcon(QoderIcons.TestCompileErrorIcon);
                this.statisticsCountBox.add(this.compileErrorIcon);
            }
            // Totals come only from finished methods that carry statistics.
            this.runningSuccessLabel.setText(String.valueOf(caseRunningSuccessCount));
            this.runningFailedLabel.setText(String.valueOf(caseRunningFailedCount));
            this.compileErrorIcon.setText(String.valueOf(caseCompileFailedCount));
        } else {
            // 尚未开始生成/执行，展示待生成数量
            if (parentComponent.methodMap.size() <= 1) {
                if (parentComponent.overallGeneratingList.size() <= 1) {
                    this.summaryCountLabel.setText(String.format(
                            CosyBundle.message("test.agent.generateCase.method.count.summary.method.file"),
                            parentComponent.methodMap.size(),
                            parentComponent.overallGeneratingList.size()));
                } else {
                    this.summaryCountLabel.setText(String.format(
                            CosyBundle.message("test.agent.generateCase.method.count.summary.method.files"),
                            parentComponent.methodMap.size(),
                            parentComponent.overallGeneratingList.size()));
                }
            } else {
                if (parentComponent.overallGeneratingList.size() <= 1) {
                    this.summaryCountLabel.setText(String.format(
                            CosyBundle.message("test.agent.generateCase.method.count.summary.methods.file"),
                            parentComponent.methodMap.size(),
                            parentComponent.overallGeneratingList.size()));
                } else {
                    this.summaryCountLabel.setText(String.format(
                            CosyBundle.message("test.agent.generateCase.method.count.summary.methods.files"),
                            parentComponent.methodMap.size(),
                            parentComponent.overallGeneratingList.size()));
                }
            }
        }
    }

    public void updateAllActionArea() {
        for (Component generateTestFileItemPanel : this.fileListArea.getComponents()) {
            if (generateTestFileItemPanel instanceof GenerateCaseFileItemPanel) {
                ((GenerateCaseFileItemPanel) generateTestFileItemPanel).updateAllActionArea();
            }
        }
    }

    /**
     * Detaches the panel from the list box only; the parent's overallGeneratingList and methodMap
     * are left as they are.
     */
    public void removeFileItemInUI(GenerateCaseFileItemPanel panel) {
        this.fileListArea.remove(panel);
    }

    /**
     * Stops at the first item panel that reports it handled the uuid, so later files are not
     * visited.
     */
    public void updateSingleMethodActionArea(String uuid) {
        for (Component generateTestFileItemPanel : this.fileListArea.getComponents()) {
            if (generateTestFileItemPanel instanceof GenerateCaseFileItemPanel) {
                boolean ret = ((GenerateCaseFileItemPanel) generateTestFileItemPanel).updateSingleMethodActionArea(uuid);
                if (ret) {
                    break;
                }
            }
        }
    }

    public void stop() {
        for (Component generateTestFileItemPanel : this.fileListArea.getComponents()) {
            if (generateTestFileItemPanel instanceof GenerateCaseFileItemPanel) {
                ((GenerateCaseFileItemPanel) generateTestFileItemPanel).stop();
            }
        }
    }

    /**
     * 获取当前被确认勾选的生成方法
     */
    public List<String> getCurrentSelectedMethodUuids() {
        // Results are concatenated in the order the item panels appear in the list.
        List<String> selectedMethodUuids = new ArrayList<>();
        for (Component generateTestFileItemPanel : this.fileListArea.getComponents()) {
            if (generateTestFileItemPanel instanceof GenerateCaseFileItemPanel) {
                selectedMethodUuids.addAll(((GenerateCaseFileItemPanel) generateTestFileItemPanel).getCurrentSelectedMethodUuids());
            }
        }
        return selectedMethodUuids;
    }

    /**
     * The summary is re-rendered first because its text is read from CosyBundle at call time.
     */
    public void updateUiLanguage() {
        updateSummaryLabel();
        for (Component generateTestFileItemPanel : this.fileListArea.getComponents()) {
            if (generateTestFileItemPanel instanceof GenerateCaseFileItemPanel) {
                ((GenerateCaseFileItemPanel) generateTestFileItemPanel).updateUiLanguage();
            }
        }
    }
}
