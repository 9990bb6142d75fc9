/*
 * Renders one source file's entry in a test-generation list: a title row with a fold arrow, a
 * shortened path, and either a selection checkbox or a progress label, with one class panel per
 * class listed below. The class rows come from the parent component's fileMap entry for filePath.
 * Selection flows both ways: a click on the file checkbox pushes its state down to every class,
 * and updateCheckBoxState rebuilds the three-state box from the method panels. Progress flows
 * upward: method and class refreshes end in updateActionArea, which recounts method states and
 * swaps the right-hand widget.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import com.tordenix.intellij.cosy.ui.chat.testagent.component.generate.GenerateCaseMethodItemPanel;
import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseClassDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseFileDTO;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.generate.GenerateCaseMethodDTO;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.ThreeStateCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

import org.apache.commons.lang3.BooleanUtils;

public class GenerateCaseFileItemPanel extends JPanel {

    private static final Logger log = Logger.getInstance(GenerateCaseFileItemPanel.class);

    /**
     * Gap in pixels after the fold arrow; it is subtracted twice from the title width when the
     * room left for the path is worked out.
     */
    private static final int FOLD_MARGIN = 8;
    public static final int MIN_TOTAL_HEIGHT = 28;
    public static final int MIN_TITLE_PANEL_HEIGHT = 24;
    public static final int SIDE_MARGIN = 4;

    /**
     * Only this share of the free title width is given to the path text, leaving slack for icons
     * and padding.
     */
    public static final float FILE_PATH_WIDTH_FULLFILE_RATIO = 0.8F;
    public static final int MIN_FILE_PATH_LENGTH = 20;
    /**
     * Rough pixel width of one character, used to turn an available width into a character budget
     * for the path.
     */
    public static final int WIDTH_PRE_CHAR = 6;

    @Getter
    private String filePath;
    private GenerateCaseFileListPanel fileListPanel;
    private JLabel expandLabel;
    private JLabel filePathLabel;
    private RoundRectPanel titlePanel;
    private Box classArea;
    private Box textArea;
    private ThreeStateCheckBox checkBox;
    private JLabel statusLabel;

    /**
     * Starts true, so the class area is shown when the panel is built; the arrow click flips it.
     */
    private Boolean isExpanded;

    /**
     * Prefix removed from filePath to show a project-relative path.
     */
    private String projectBaseDirPath;

    /**
     * Shared by the title children and the status label so that hovering any of them highlights
     * the whole title row.
     */
    private MouseAdapter hoverMouseAdapter;

    public GenerateCaseFileItemPanel(GenerateCaseFileListPanel fileListPanel, String filePath) {
        this.fileListPanel = fileListPanel;
        this.filePath = filePath;
        this.isExpanded = true;

        // Read once here, so a project base path that changes later is not picked up by
        // getDisplayFileName.
        this.projectBaseDirPath = fileListPanel.getParentComponent().project.getBasePath();

        this.hoverMouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                onMouseEntered();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                onMouseExited();
            }
        };

        setup();
    }

    private void setup() {
        setLayout(new BorderLayout());
        setOpaque(false);

        JPanel titleOuterPanel = new JPanel(new BorderLayout());
        titleOuterPanel.setOpaque(false);
        titleOuterPanel.setPreferredSize(new Dimension(-1, MIN_TOTAL_HEIGHT));

        JPanel emptyTopPanel = new JPanel();
        // Together with the bottom spacer, this centres the 24 px title inside the 28 px row: top
        // gets (28-24)/2 = 2 and bottom gets 28-24-2 = 2. Writing the bottom as a remainder keeps
        // the sum at 28 even when the difference is odd.
        emptyTopPanel.setPreferredSize(new Dimension(-1, (MIN_TOTAL_HEIGHT - MIN_TITLE_PANEL_HEIGHT) / 2));
        emptyTopPanel.setOpaque(false);
        JPanel emptyBottomPanel = new JPanel();
        emptyBottomPanel.setPreferredSize(new Dimension(-1, MIN_TOTAL_HEIGHT - MIN_TITLE_PANEL_HEIGHT - (MIN_TOTAL_HEIGHT - MIN_TITLE_PANEL_HEIGHT) / 2));
        emptyBottomPanel.setOpaque(false);
        titlePanel = new RoundRectPanel(new BorderLayout());
        titlePanel.setBackground(fileListPanel.getBackground());
        titlePanel.setPreferredSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        titlePanel.setMaximumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        titlePanel.setMinimumSize(new Dimension(-1, MIN_TITLE_PANEL_HEIGHT));
        titlePanel.setOpaque(false);

        // 标题栏左右内边距
        titlePanel.setBorder(new JBEmptyBorder(0, SIDE_MARGIN, 0, SIDE_MARGIN));

        classArea = Box.createVerticalBox();
        classArea.setOpaque(false);

        titleOuterPanel.add(emptyTopPanel, BorderLayout.NORTH);
        titleOuterPanel.add(titlePanel, BorderLayout.CENTER);
        titleOuterPanel.add(emptyBottomPanel, BorderLayout.SOUTH);
        add(titleOuterPanel, BorderLayout.NORTH);
        add(classArea, BorderLayout.CENTER);

        textArea = Box.createHorizontalBox();
        textArea.setOpaque(false);

        expandLabel = new JLabel();
        expandLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        expandLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only the class area's visibility changes; its child panels are kept, so folding
                // loses no state.
                isExpanded = !isExpanded;
                updateExpandLabel();
                classArea.setVisible(isExpanded);
                if(isExpanded) {
                    // After expanding, the enclosing answer panel is asked to shift by the class
                    // area's height so it can make room for the revealed rows.
                    fileListPanel.getParentComponent().chatStagePanel.getParentAnswerPanel().moveDownRelatively(classArea.getHeight());
                }
            }
        });
        updateExpandLabel();

        textArea.add(expandLabel);
        textArea.add(Box.createHorizontalStrut(FOLD_MARGIN));

        // The panel is not laid out yet, so the widths read here are 0: (0-0-8-8)*0.8 gives -12,
        // -12/6 gives -2, and the floor of MIN_FILE_PATH_LENGTH gives a 20-character budget. The
        // resize listener below replaces this text with a real fit later.
        filePathLabel = new JLabel(getDisplayFileName((int) ((titlePanel.getWidth() - expandLabel.getWidth() - FOLD_MARGIN - FOLD_MARGIN) * FILE_PATH_WIDTH_FULLFILE_RATIO)));

        textArea.add(filePathLabel);

        titlePanel.add(textArea, BorderLayout.WEST);

        filePathLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openFileInEditor();
            }
        });

        // Clicks anywhere on the title row open the file, not just clicks on the path label.
        titlePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openFileInEditor();
            }
        });

        // 初始化时选中
        this.checkBox = new ThreeStateCheckBox(ThreeStateCheckBox.State.SELECTED);
        checkBox.setBackground(fileListPanel.getBackground());
        // 移除默认的鼠标监听(这个有点 hack)
        for (MouseListener mouseListener : checkBox.getMouseListeners()) {
            checkBox.removeMouseListener(mouseListener);
        }
        checkBox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!checkBox.isEnabled()) {
                    return;
                }
                ThreeStateCheckBox.State currentState = checkBox.getState();
                // A click from SELECTED clears everything; from NOT_SELECTED or DONT_CARE it
                // selects everything, so a partial box becomes fully checked.
                updateCheckBoxStateRecursively(!ThreeStateCheckBox.State.SELECTED.equals(currentState));
            }
        });

        this.statusLabel = new JLabel();
        statusLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

        // Must run before adjustFilePathLabelLength can be called, because it puts a component
        // into the EAST slot that the width calculation reads.
        updateActionArea();

        // The parent's fileMap must already hold an entry for filePath, as getClasses is called on
        // it directly.
        List<GenerateCaseClassDTO> classes = fileListPanel.getParentComponent().fileMap.get(filePath).getClasses();
        for (GenerateCaseClassDTO classItem : classes) {
            GenerateCaseClassItemPanel classItemPanel = new GenerateCaseClassItemPanel(fileListPanel, this, classItem.getName());
            classArea.add(classItemPanel);
        }

        // The listener is added after updateActionArea has filled the EAST slot, so each resize
        // can read that slot's width.
        titlePanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                adjustFilePathLabelLength();
            }
        });

        SwingUtil.foreachChildComponent(titlePanel, jComponent -> jComponent.addMouseListener(hoverMouseAdapter));
        // Added on its own because, when every method still needs confirmation, the title row
        // holds the checkbox and not the status label.
        statusLabel.addMouseListener(hoverMouseAdapter);
    }

    // 更新所有复选框(类复选框、文件复选框、方法复选框)的状态
    private void updateCheckBoxStateRecursively(Boolean isSelected) {
        // 更新当前文件复选框的状态
        checkBox.setState(isSelected ? ThreeStateCheckBox.State.SELECTED : ThreeStateCheckBox.State.NOT_SELECTED);

        // 更新当前文件下的所有类复选框的状态
        Component[] components = classArea.getComponents();
        for (Component component : components) {
            if (component instanceof GenerateCaseClassItemPanel) {
                GenerateCaseClassItemPanel classItemPanel = (GenerateCaseClassItemPanel) component;
                classItemPanel.updateCheckBoxStateRecursively(isSelected);
            }
        }

        // 更新底部面板的状态
        if (fileListPanel.getParentComponent().footerPanel != null) {
            fileListPanel.getParentComponent().footerPanel.update();
        }
    }

    /**
     * Example: title 400 px, arrow 16 px, status label 60 px gives (400-16-8-8-60)*0.8 = 246.4,
     * cut to 246 px, which allows 41 characters.
     */
    private void adjustFilePathLabelLength() {
        int totalWidth = titlePanel.getWidth();
        int suitableWidth = (int) ((totalWidth - expandLabel.getWidth() - FOLD_MARGIN - FOLD_MARGIN - ((BorderLayout) titlePanel.getLayout()).getLayoutComponent(BorderLayout.EAST).getWidth()) * FILE_PATH_WIDTH_FULLFILE_RATIO);
        filePathLabel.setText(getDisplayFileName(suitableWidth));
    }

    private void updateExpandLabel() {
        if (isExpanded) {
            expandLabel.setIcon(QoderIcons.ArrowdownEmptyGreyIcon);
        } else {
            expandLabel.setIcon(QoderIcons.ArrowrightEmptyGreyIcon);
        }
    }

    /**
     * With base "/p" and file "/p/src/A.java", the relative path is "/src/A.java", keeping its
     * leading separator. A path longer than the budget keeps its tail: at budget 20, a
     * 30-character path becomes "..." plus its last 20 characters. The budget never falls below
     * 20, even for zero or negative widths.
     */
    private String getDisplayFileName(int width) {
        // 转换为相对路径
        String relativePath = filePath;
        if (filePath.startsWith(projectBaseDirPath)) {
            relativePath = filePath.substring(projectBaseDirPath.length());
        }

        int maxCharLength = Math.max(width / WIDTH_PRE_CHAR, MIN_FILE_PATH_LENGTH);
        if (relativePath.length() <= maxCharLength) {
            return relativePath;
        }
        return "..." + relativePath.substring(relativePath.length() - maxCharLength);
    }

    /**
     * Children are refreshed first so the file summary is rebuilt last.
     */
    public void updateAllActionArea() {
        Component[] components = classArea.getComponents();
        for (Component component : components) {
            if (component instanceof GenerateCaseClassItemPanel) {
                GenerateCaseClassItemPanel classItemPanel = (GenerateCaseClassItemPanel) component;
                classItemPanel.updateAllMethodsActionArea();
            }
        }
        updateActionArea();
    }

    /**
     * When the last class row goes, the file row removes itself from the list as well.
     */
    public void removeClassInUI(GenerateCaseClassItemPanel classItemPanel) {
        classArea.remove(classItemPanel);

        if (classArea.getComponents().length == 0) {
            fileListPanel.removeFileItemInUI(this);
        }
    }

    /**
     * The labelled break stops at the first method panel with a matching uuid. The file summary is
     * recomputed only on a match, and false means no method in this file has that uuid.
     */
    public boolean updateSingleMethodActionArea(String methodUuid) {
        boolean updated = false;
        out:
        for (Component classComponent : classArea.getComponents()) {
            if (classComponent instanceof GenerateCaseClassItemPanel) {
                GenerateCaseClassItemPanel classItemPanel = (GenerateCaseClassItemPanel) classComponent;
                for (Component methodComponent : classItemPanel.getMethodArea().getComponents()) {
                    if (methodComponent instanceof GenerateCaseMethodItemPanel) {
                        GenerateCaseMethodItemPanel methodItemPanel = (GenerateCaseMethodItemPanel) methodComponent;
                        if (methodItemPanel.getMethodUuid().equals(methodUuid)) {
                            methodItemPanel.updateActionArea();
                            updated = true;
                            break out;
                        }
                    }
                }
            }
        }

        if (updated) {
            updateActionArea();
        }
        return updated;
    }

    /**
     * Counts come from the DTOs in fileMap, not from the child panels. A missing entry or class
     * list is logged and leaves every count at zero.
     */
    private void updateActionArea() {
        int totalMethodCount = 0;
        int needConfirmMethodCount = 0;
        int waitingMethodCount = 0;
        int runningMethodCount = 0;
        int finishedMethodCount = 0;
        int cancelMethodCount = 0;

        boolean hasFailedCases = false;

        GenerateCaseFileDTO generateCaseFileDTO = fileListPanel.getParentComponent().fileMap.get(filePath);
        if (generateCaseFileDTO == null || generateCaseFileDTO.getClasses() == null) {
            log.warn("updateActionArea filePath=" + filePath + "generateCaseFileDTO=" + JSONObject.toJSONString(generateCaseFileDTO));
        } else {
            for (GenerateCaseClassDTO classItem : generateCaseFileDTO.getClasses()) {
                for (GenerateCaseMethodDTO methodItem : classItem.getMethods()) {
                    totalMethodCount++;
                    // A null state counts as needing confirmation. The checks run in a fixed
                    // order, so each method lands in at most one bucket.
                    if (methodItem.getState() == null || methodItem.getState().isNeedConfirm()) {
                        needConfirmMethodCount++;
                    } else if (methodItem.getState().isWaiting()) {
                        waitingMethodCount++;
                    } else if (methodItem.getState().isFinished()) {
                        finishedMethodCount++;
                    } else if (methodItem.getState().isRunning()) {
                        runningMethodCount++;
                    } else if (methodItem.getState().isCanceled()) {
                        cancelMethodCount++;
                    }

                    // Skipped runs count as failures too. Once one method sets the flag, the
                    // remaining statistics are not checked.
                    if (methodItem.getStatistics() != null && !hasFailedCases) {
                        if (methodItem.getStatistics().getCaseCompileFailedCount() > 0
                                || methodItem.getStatistics().getCaseRunningFailedCount() > 0
                                || methodItem.getStatistics().getCaseRunningSkippedCount() > 0) {
                            hasFailedCases = true;
                        }
                    }
                }
            }
        }

        // This also holds when there are no methods at all (0 == 0), so an empty or missing file
        // shows the checkbox and not a progress count.
        if (needConfirmMethodCount == totalMethodCount) {
            Component component = ((BorderLayout) titlePanel.getLayout()).getLayoutComponent(BorderLayout.EAST);
            // Only a different component is removed, so re-adding the checkbox does not remove it
            // first.
            if (component != checkBox && component != null) {
                titlePanel.remove(component);
            }
            titlePanel.add(checkBox, BorderLayout.EAST);
            adjustFilePathLabelLength();
        } else {
            // Example: three methods with one finished, one running and one waiting show "1 / 3"
            // with the loading icon. All waiting gives the pending icon; any cancellation takes
            // priority over running.
            statusLabel.setText(String.format("%d / %d", finishedMethodCount, totalMethodCount));
            // When none of these branches matches, the icon is left as the previous call set it.
            if (finishedMethodCount == totalMethodCount) {
                if (hasFailedCases) {
                    statusLabel.setIcon(QoderIcons.AttentionYellowIcon);
                } else {
                    statusLabel.setIcon(QoderIcons.SuccessGreenIcon);
                }
            } else if (waitingMethodCount == totalMethodCount) {
                statusLabel.setIcon(QoderIcons.PendingGreyIcon);
            } else if (cancelMethodCount > 0) {
                statusLabel.setIcon(QoderIcons.ErrorRedIcon);
            } else if (runningMethodCount > 0) {
                statusLabel.setIcon(QoderIcons.StatusBarLoadingIcon);
            }

            Component component = ((BorderLayout) titlePanel.getLayout()).getLayoutComponent(BorderLayout.EAST);
            if (component != null) {
                if (component != statusLabel) {
                    titlePanel.remove(component);
                }
            }
            titlePanel.add(statusLabel, BorderLayout.EAST);
            adjustFilePathLabelLength();
        }
    }

    /**
     * Hover paints the title row and checkbox opaque in the parent component's colour, so the row
     * stands out from the list background.
     */
    private void onMouseEntered() {
        titlePanel.setOpaque(true);
        titlePanel.setBackground(fileListPanel.getParentComponent().getBackground());

        checkBox.setOpaque(true);
        checkBox.setBackground(fileListPanel.getParentComponent().getBackground());
    }

    /**
     * Restores the transparent look and the list's background so the row blends back in.
     */
    private void onMouseExited() {
        titlePanel.setOpaque(false);
        titlePanel.setBackground(fileListPanel.getBackground());

        checkBox.setOpaque(false);
        checkBox.setBackground(fileListPanel.getBackground());
    }

    /**
     * Disables the file checkbox before stopping each class, then refreshes the summary so the
     * header reflects the stopped state.
     */
    public void stop() {
        checkBox.setEnabled(false);

        Component[] components = classArea.getComponents();
        for (Component component : components) {
            if (component instanceof GenerateCaseClassItemPanel) {
                GenerateCaseClassItemPanel classItemPanel = (GenerateCaseClassItemPanel) component;
                classItemPanel.stop();
            }
        }

        updateActionArea();
    }

    /**
     * The file row only forwards the call, since its own title text is a path and a count.
     */
    public void updateUiLanguage() {
        Component[] components = classArea.getComponents();
        for (Component component : components) {
            if (component instanceof GenerateCaseClassItemPanel) {
                GenerateCaseClassItemPanel classItemPanel = (GenerateCaseClassItemPanel) component;
                classItemPanel.updateUiLanguage();
            }
        }
    }

    private void openFileInEditor() {
        GenerateCaseFileDTO generateCaseFileDTO = fileListPanel.getParentComponent().fileMap.get(filePath);
        // BooleanUtils.isTrue treats a null flag as false, so a file opens at its working-space
        // path only when the flag is explicitly true.
        if (generateCaseFileDTO != null && BooleanUtils.isTrue(generateCaseFileDTO.getBelongsToWorkingSpace())) {
            EditorUtil.openEditorFile(fileListPanel.getParentComponent().project, generateCaseFileDTO.getWorkingSpaceFilePath(), null, filePathLabel);
        } else {
            EditorUtil.openEditorFile(fileListPanel.getParentComponent().project, filePath, null, filePathLabel);
        }
    }

    /**
     * The result is gathered class by class in the order the class rows appear, with each class
     * supplying its own selected uuids.
     */
    public List<String> getCurrentSelectedMethodUuids() {
        List<String> methodUuids = new ArrayList<>();

        Component[] components = classArea.getComponents();
        for (Component component : components) {
            if (component instanceof GenerateCaseClassItemPanel) {
                GenerateCaseClassItemPanel classItemPanel = (GenerateCaseClassItemPanel) component;
                methodUuids.addAll(classItemPanel.getCurrentSelectedMethodUuids());
            }
        }
        return methodUuids;
    }

    /**
     * Rebuilds the file box from the method panels: all selected gives SELECTED, none gives
     * NOT_SELECTED, and a mix gives DONT_CARE. A file with no method panels has 0 == 0 and shows
     * SELECTED.
     */
    public void updateCheckBoxState() {
        int selectedCount = 0;
        int totalCount = 0;
        for (Component classComponent : classArea.getComponents()) {
            if (classComponent instanceof GenerateCaseClassItemPanel) {
                GenerateCaseClassItemPanel classItemPanel = (GenerateCaseClassItemPanel) classComponent;
                for (Component methodComponent : classItemPanel.getMethodArea().getComponents()) {
                    if (methodComponent instanceof GenerateCaseMethodItemPanel) {
                        totalCount++;
                        GenerateCaseMethodItemPanel methodItemPanel = (GenerateCaseMethodItemPanel) methodComponent;
                        if (methodItemPanel.isCurrentSelected()) {
                            selectedCount++;
                        }
                    }
                }
            }
        }

        if (totalCount == selectedCount) {
            checkBox.setState(ThreeStateCheckBox.State.SELECTED);
        } else if (selectedCount == 0) {
            checkBox.setState(ThreeStateCheckBox.State.NOT_SELECTED);
        } else {
            checkBox.setState(ThreeStateCheckBox.State.DONT_CARE);
        }

        // The footer is refreshed after the box changes so it sees the new selection.
        if (fileListPanel.getParentComponent().footerPanel != null) {
            fileListPanel.getParentComponent().footerPanel.update();
        }
    }

    public boolean isSelected() {
        // A partly selected file (DONT_CARE) still counts as selected.
        return this.checkBox.getState() != ThreeStateCheckBox.State.NOT_SELECTED;
    }
}
