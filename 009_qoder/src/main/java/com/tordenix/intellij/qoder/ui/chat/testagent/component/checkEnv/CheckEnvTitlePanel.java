/*
 * Renders the header row of an environment-check stage: a status icon beside the stage description
 * on the left and, once checks finish without failure, an arrow on the right that toggles the
 * stage's body. All state comes from the owning CheckEnvStageComponent, which supplies the
 * description, the overall status, the check items and the expansion flag. update() recomputes the
 * icon from those items and must be called again whenever they change. The constructor builds the
 * layout and runs update() once.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.CheckEnvResultItemStatusEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvResultItem;
import com.tordenix.intellij.qoder.ui.search.enums.ChatStepStatusEnum;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckEnvTitlePanel extends JPanel {

    private static final int MARGIN = 8;

    private CheckEnvStageComponent parentComponent;
    JLabel textLabel;
    JLabel statusLabel;
    JLabel actionLabel;

    public CheckEnvTitlePanel(CheckEnvStageComponent parentComponent) {
        this.parentComponent = parentComponent;
        setup();
    }

    /**
     * Gives 12 px of bottom padding only while the parent body is expanded, so a collapsed header
     * sits flush. Horizontal padding is 12 px either way.
     */
    public void updateBorderByExpanded() {
        int bottomBorder;
        if (parentComponent.isBodyPanelExpanded()) {
            bottomBorder = 12;
        } else {
            bottomBorder = 0;
        }
        setBorder(JBUI.Borders.empty(0, 12, bottomBorder, 12));
    }

    private void setup() {
        setLayout(new BorderLayout());
        updateBorderByExpanded();

        Box box = Box.createHorizontalBox();
        textLabel = new JLabel(parentComponent.getDescription());
        textLabel.setFont(textLabel.getFont().deriveFont(13f));
        statusLabel = new JLabel();
        box.add(statusLabel);
        box.add(Box.createHorizontalStrut(MARGIN));
        box.add(textLabel);
        add(box, BorderLayout.WEST);
        setBackground(ColorUtil.getChatCardChildBackgroundColor());

        // Runs after statusLabel has been created, since update() sets its icon.
        update();
    }

    public void update() {
        List<CheckEnvResultItem> checkItemList = parentComponent.getCheckItemList();
        List<CheckEnvResultItem> checkingList = checkItemList.stream().filter(item -> item.getCheckResult() == null).collect(Collectors.toList());
        List<CheckEnvResultItem> notFoundList = checkItemList.stream().filter(item -> CheckEnvResultItemStatusEnum.NOT_FOUND.equals(item.getCheckResult()) && !item.isOptional()).collect(Collectors.toList());
        List<CheckEnvResultItem> passedList = checkItemList.stream().filter(item -> CheckEnvResultItemStatusEnum.PASSED.equals(item.getCheckResult())).collect(Collectors.toList());
        List<CheckEnvResultItem> unsupportedList = checkItemList.stream().filter(item -> CheckEnvResultItemStatusEnum.UNSUPPORTED.equals(item.getCheckResult()) && !item.isOptional()).collect(Collectors.toList());
        List<CheckEnvResultItem> undeterminedList = checkItemList.stream().filter(item -> CheckEnvResultItemStatusEnum.UNDETERMINED.equals(item.getCheckResult())).collect(Collectors.toList());

        // The red error icon wins over every other case: a parent status matching the ERROR key,
        // or any non-optional item that is NOT_FOUND or UNSUPPORTED. Optional items with those
        // results never count as failures. Only when none of these apply does a null result (still
        // checking) show the loading icon, and only when no result is null does the success icon
        // show. Example: items PASSED, null and an optional NOT_FOUND give the loading icon.
        if (ChatStepStatusEnum.ERROR.getKey().equals(parentComponent.getStatus()) || !notFoundList.isEmpty() || !unsupportedList.isEmpty()) {
            statusLabel.setIcon(QoderIcons.ErrorRedIcon);
        } else {
            if (!checkingList.isEmpty()) {
                statusLabel.setIcon(QoderIcons.StatusBarLoadingIcon);
            } else {
                statusLabel.setIcon(QoderIcons.SuccessGreenIcon);
                // The arrow is created and wired once, on the first successful update; later
                // updates only refresh its icon.
                if (actionLabel == null) {
                    actionLabel = new JLabel();
                    actionLabel.setPreferredSize(new Dimension(16, 16));
                    actionLabel.setBorder(JBUI.Borders.empty());
                    actionLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    add(actionLabel, BorderLayout.EAST);
                    actionLabel.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            // Toggles the parent's body first, so updateActionLabel reads the new
                            // expansion state.
                            parentComponent.changeBodyExpandState();
                            updateActionLabel();
                        }
                    });
                }
                updateActionLabel();
            }
        }
    }

    /**
     * Shows a down arrow when expanded and a right arrow when collapsed. It relies on actionLabel
     * having already been created by update().
     */
    private void updateActionLabel() {
        if (parentComponent.isBodyPanelExpanded()) {
            actionLabel.setIcon(QoderIcons.ArrowdownEmptyGreyIcon);
        } else {
            actionLabel.setIcon(QoderIcons.ArrowrightEmptyGreyIcon);
        }
    }
}
