/*
 * Shows one collapsible group of test cases that share a running state (pass, failed or compile
 * error) inside a file row of the apply results. The title row holds an expand arrow, a localized
 * count text and a three-state checkbox. Below it, a vertical box holds one
 * ApplyingTestCaseItemPanel per test case and stays hidden until the title is clicked. Selection
 * flows both ways: a click on the group checkbox pushes one state down to every item and then asks
 * the parent file panel to recompute, while updateCheckBoxState derives the group state back from
 * the items. The item panels are built once in setup, so later queries read testCaseArea's
 * children rather than the list.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.ApplyingTestCaseRunningStateEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.apply.ApplyingTestCaseItem;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.ThreeStateCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

public class ApplyingTestCaseFolderPanel extends JPanel {
    ////////// 组件相关 //////////
    @Getter
    private ApplyingFileItemPanel parentPanel;
    // 测试用例列表
    private List<ApplyingTestCaseItem> testCases;
    // 第一行
    private RoundRectPanel titlePanel;
    /**
     * Group checkbox, package-private unlike the other fields; its state is either derived from
     * the items or forced by updateCheckBoxStateRecursively.
     */
    ThreeStateCheckBox checkBox;
    private JLabel expandLabel;
    private JLabel titleLabel;
    private Box textArea;
    /**
     * Starts false, so the item area is hidden after construction; only clicks on the title
     * components toggle it.
     */
    private Boolean isExpanded;
    // 第二行
    private Box testCaseArea;

    /**
     * 28 is the 24px title panel plus the 2px top spacer and 2px bottom spacer built in setup.
     */
    public final static int MIN_TOTAL_HEIGHT = 28;
    public final static int MIN_TITLE_PANEL_HEIGHT = 24;

    /**
     * One adapter shared by all title components, so hovering or clicking any of them has the same
     * effect.
     */
    private MouseAdapter hoverMouseAdapter;
    public static final int LEFT_MARGIN = 24;
    private static final int FOLD_MARGIN = 8;

    /**
     * Picks the title template; any state other than PASS, FAILED or COMPILE_ERROR leaves the
     * title text empty.
     */
    private ApplyingTestCaseRunningStateEnum caseRunningState;

    // 构造函数
    ApplyingTestCaseFolderPanel(ApplyingFileItemPanel parentPanel,
                                List<ApplyingTestCaseItem> testCases,
                                ApplyingTestCaseRunningStateEnum caseRunningState) {
        this.parentPanel = parentPanel;
        this.testCases = testCases;

        this.isExpanded = false;
        this.caseRunningState = caseRunningState;

        // Must exist before setup() runs, because setup attaches it to the title components.
        hoverMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ApplyingTestCaseFolderPanel.this.onMouseEntered();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ApplyingTestCaseFolderPanel.this.onMouseExited();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                ApplyingTestCaseFolderPanel.this.onMouseClickForExpand();
            }
        };

        setup();
    }

    private void setup() {
        setLayout(new BorderLayout());
        setOpaque(false);

        // 第一行内容
        JPanel titleOuterPanel = new JPanel(new BorderLayout());
        titleOuterPanel.setOpaque(false);
        titleOuterPanel.setPreferredSize(new Dimension(-1, MIN_TOTAL_HEIGHT));

        JPanel emptyTopPanel = new JPanel();
        emptyTopPanel.setPreferredSize(new Dimension(-1, 2));
        emptyTopPanel.setOpaque(false);
        JPanel emptyBottomPanel = new JPanel();
        emptyBottomPanel.setPreferredSize(new Dimension(-1, 2));
        emptyBottomPanel.setOpaque(false);

        // 高度 24px
        titlePanel = new RoundRectPanel(new BorderLayout());
        titlePanel.setOpaque(false);
        // Takes the parent's background so the rounded title blends in until hover makes it
        // opaque.
        titlePanel.setBackground(parentPanel.getBackground());
        titlePanel.setPreferredSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        titlePanel.setMaximumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        titlePanel.setMinimumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        // The LEFT_MARGIN indent on the left places the arrow under the parent row's content; 4px
        // keeps the checkbox off the right edge.
        titlePanel.setBorder(new JBEmptyBorder(0, LEFT_MARGIN, 0, 4));

        titleOuterPanel.add(emptyTopPanel, BorderLayout.NORTH);
        titleOuterPanel.add(titlePanel, BorderLayout.CENTER);
        titleOuterPanel.add(emptyBottomPanel, BorderLayout.SOUTH);

        // 第二行内容
        testCaseArea = Box.createVerticalBox();
        testCaseArea.setOpaque(false);

        add(titleOuterPanel, BorderLayout.NORTH);
        add(testCaseArea, BorderLayout.CENTER);

        // 第一行组件初始化
        textArea = Box.createHorizontalBox();
        textArea.setOpaque(false);
        // 展开折叠指示
        expandLabel = new JLabel();
        expandLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Sets the collapsed arrow icon, since isExpanded is already false here.
        updateExpandLabel();
        textArea.add(expandLabel);
        textArea.add(Box.createHorizontalStrut(FOLD_MARGIN));
        // 测试结果顺序显示 Label
        titleLabel = new JLabel();
        titleLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        // titleLabel was just created, so the null guard in updateTitleText passes and the text is
        // set now.
        updateTitleText();
        textArea.add(titleLabel);

        titlePanel.add(textArea, BorderLayout.WEST);

        // 为titlePanel 内每个组件加上鼠标响应（Hover变色）
        SwingUtil.foreachChildComponent(titlePanel, (jComponent) -> {
            jComponent.addMouseListener(hoverMouseAdapter);
        });

        checkBox = new ThreeStateCheckBox();
        checkBox.setBackground(parentPanel.getBackground());
        // 移除其它mouseListener
        for (MouseListener mouseListener : checkBox.getMouseListeners()) {
            checkBox.removeMouseListener(mouseListener);
        }
        titlePanel.add(checkBox, BorderLayout.EAST);

        checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!checkBox.isEnabled()) {
                    return;
                }

                ThreeStateCheckBox.State currentState = checkBox.getState();
                // SELECTED goes to all unselected; DONT_CARE and NOT_SELECTED both go to all
                // selected. For example, with 2 of 3 items selected the group shows DONT_CARE, and
                // a click selects all 3.
                if (ThreeStateCheckBox.State.SELECTED.equals(currentState)) {
                    // 设为未选
                    updateCheckBoxStateRecursively(false);
                } else {
                    // 设为选中
                    updateCheckBoxStateRecursively(true);
                }

                // 更新父组件 checkbox 状态
                parentPanel.updateCheckBoxState();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                ApplyingTestCaseFolderPanel.this.onMouseEntered();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ApplyingTestCaseFolderPanel.this.onMouseExited();
            }
        });

        // Items are added in list order; each one gets this panel so it can report changes back.
        for (ApplyingTestCaseItem testCaseItem : testCases) {
            ApplyingTestCaseItemPanel itemPanel = new ApplyingTestCaseItemPanel(this, testCaseItem);
            testCaseArea.add(itemPanel);
        }

        // Derives the initial group state from the items' own selection, then hides the item area
        // to match isExpanded.
        updateCheckBoxState();
        updateBodyPanelExpandState();
    }

    private void updateExpandLabel() {
        if (isExpanded) {
            expandLabel.setIcon(QoderIcons.ArrowdownEmptyGreyIcon);
        } else {
            expandLabel.setIcon(QoderIcons.ArrowrightEmptyGreyIcon);
        }
    }

    private void updateBodyPanelExpandState() {
        testCaseArea.setVisible(isExpanded);
    }

    private void updateTitleText() {
        String template = "";
        // Singular or plural key chosen by count. For example, 3 failed cases use the plural
        // failed key, formatted with 3.
        if (ApplyingTestCaseRunningStateEnum.PASS.equals(caseRunningState)) {
            if (testCases.size() == 1) {
                template = CosyBundle.message("test.agent.apply.testcase.run.success");
            } else {
                template = CosyBundle.message("test.agent.apply.testcases.run.success");
            }
        } else if (ApplyingTestCaseRunningStateEnum.FAILED.equals(caseRunningState)) {
            if (testCases.size() == 1) {
                template = CosyBundle.message("test.agent.apply.testcase.run.failed");
            } else {
                template = CosyBundle.message("test.agent.apply.testcases.run.failed");
            }
        } else if (ApplyingTestCaseRunningStateEnum.COMPILE_ERROR.equals(caseRunningState)) {
            if (testCases.size() == 1) {
                template = CosyBundle.message("test.agent.apply.testcase.compile.failed");
            } else {
                template = CosyBundle.message("test.agent.apply.testcases.compile.failed");
            }
        }
        if (titleLabel != null) {
            // The case count is the only format argument; an empty template gives an empty label.
            titleLabel.setText(String.format(template, testCases.size()));
        }
    }

    private void onMouseEntered() {
        titlePanel.setOpaque(true);
        // Hover colours come from the file list's parent component, and exit restores the file
        // list's own background, so both rows switch together.
        titlePanel.setBackground(parentPanel.getFileListPanel().getParentComponent().getBackground());

        checkBox.setOpaque(true);
        checkBox.setBackground(parentPanel.getFileListPanel().getParentComponent().getBackground());
    }

    private void onMouseExited() {
        titlePanel.setOpaque(false);
        titlePanel.setBackground(parentPanel.getFileListPanel().getBackground());

        checkBox.setOpaque(false);
        checkBox.setBackground(parentPanel.getFileListPanel().getBackground());
    }

    private void onMouseClickForExpand() {
        // Only expanding asks the answer panel to shift down by the item area's height; collapsing
        // moves nothing.
        isExpanded = !isExpanded;
        updateExpandLabel();
        updateBodyPanelExpandState();
        if (isExpanded) {
            // 更新父组件坐标
            parentPanel.getFileListPanel().getParentComponent().getChatStagePanel().getParentAnswerPanel().moveDownRelatively(testCaseArea.getHeight());
        }
    }

    // 更新checkbox 状态
    public void updateCheckBoxState() {
        // Only ApplyingTestCaseItemPanel children are counted. All selected gives SELECTED, a mix
        // gives DONT_CARE, and none selected or no items at all (0 and 0) gives NOT_SELECTED.
        int selectedCount = 0;
        int unSelectedCount = 0;
        for (Component component : testCaseArea.getComponents()) {
            if (component instanceof ApplyingTestCaseItemPanel) {
                if (((ApplyingTestCaseItemPanel) component).getIsCurrentSelected()) {
                    selectedCount += 1;
                } else {
                    unSelectedCount += 1;
                }
            }
        }

        if (selectedCount > 0 && unSelectedCount == 0) {
            checkBox.setState(ThreeStateCheckBox.State.SELECTED);
        } else if (selectedCount > 0 && unSelectedCount > 0) {
            checkBox.setState(ThreeStateCheckBox.State.DONT_CARE);
        } else {
            checkBox.setState(ThreeStateCheckBox.State.NOT_SELECTED);
        }
    }

    // 自动更新子组件 checkbox 状态（递归）
    public void updateCheckBoxStateRecursively(Boolean isSelected) {
        // Sets the group state directly instead of recounting; the click listener then calls
        // parentPanel.updateCheckBoxState so the file row follows.
        checkBox.setState(isSelected ? ThreeStateCheckBox.State.SELECTED : ThreeStateCheckBox.State.NOT_SELECTED);
        for (Component component : testCaseArea.getComponents()) {
            if (component instanceof ApplyingTestCaseItemPanel) {
                ((ApplyingTestCaseItemPanel) component).updateCheckBoxStateFromOutside(isSelected);
            }
        }
    }

    // 获取当前选中的测试用例 uuid
    public Set<String> getCurrentSelectedTestCase() {
        // Builds a new set on each call; it is empty when nothing is selected, and a uuid shared
        // by two items appears once.
        Set<String> resultSet = new HashSet<>();
        for (Component component : testCaseArea.getComponents()) {
            if (component instanceof ApplyingTestCaseItemPanel &&
                    ((ApplyingTestCaseItemPanel) component).getIsCurrentSelected()) {
                resultSet.add(((ApplyingTestCaseItemPanel) component).getTestCaseItem().getTestCaseUuid());
            }
        }
        return resultSet;
    }

    public ThreeStateCheckBox.State getCurrentCheckBoxState() {
        return checkBox.getState();
    }

    public void updateCheckBoxEnabledRecursively(Boolean isEnabled) {
        // A disabled group checkbox makes the click listener return at once, so selection can no
        // longer change from this row.
        checkBox.setEnabled(isEnabled);
        for (Component component : testCaseArea.getComponents()) {
            if (component instanceof ApplyingTestCaseItemPanel) {
                ((ApplyingTestCaseItemPanel) component).updateCheckBoxEnabled(isEnabled);
            }
        }
    }

    // 停止后更新状态
    public void stop() {
        // Disables the group and every item; only a later call to
        // updateCheckBoxEnabledRecursively(true) re-enables them.
        updateCheckBoxEnabledRecursively(false);
    }

    public void updateUiLanguage() {
        // Re-reads the bundle messages so the title follows a language change, keeping the current
        // state and count.
        updateTitleText();
    }
}
