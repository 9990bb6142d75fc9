/*
 * Renders one environment-check row: a status icon and the item description on the west side, a
 * status message in the centre, and a selection component on the east side. setup builds these
 * children once from the initial item. update swaps in a newer item, refreshes the icon, message
 * and selection, then relayouts the row. getSelectedResultItem pairs the current item's key with
 * whatever properties the selection component holds at that moment.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.checkEnv;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.chat.testagent.enums.CheckEnvResultItemStatusEnum;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvConfirmResultItem;
import com.tordenix.intellij.qoder.ui.chat.testagent.model.checkEnv.CheckEnvResultItem;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBEmptyBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;

public class CheckEnvItemComponent extends JPanel {

    private static final int ICON_TEXT_MARGIN = 8;
    private static final int PANEL_HEIGHT = 40;
    private static final int BORDER_VERTICAL_GAP = 12;

    @Getter
    private CheckEnvBodyPanel checkEnvBodyPanel;
    @Getter
    private CheckEnvResultItem checkItem;
    JLabel textLabel;
    JLabel statusIconLabel;
    JLabel statusLabel;
    CheckEnvItemSelectionComponent selectionComponent;

    private static final int BORDER_VERTICAL_HEIGHT = 8;

    public CheckEnvItemComponent(CheckEnvBodyPanel checkEnvBodyPanel, CheckEnvResultItem checkItem) {
        this.checkEnvBodyPanel = checkEnvBodyPanel;
        this.checkItem = checkItem;
        setup();
    }

    private void setup() {
        setLayout(new BorderLayout());
        setOpaque(false);
        setBorder(new JBEmptyBorder(BORDER_VERTICAL_HEIGHT, 0, BORDER_VERTICAL_HEIGHT, 0));

        Box westBox = Box.createHorizontalBox();

        String textContent = checkItem.getCheckItemDescription();
        // The localized "optional" suffix is appended after a space. This text is set only here,
        // so a later update does not change the description or suffix.
        if (checkItem.isOptional()) {
            textContent += " " + CosyBundle.message("test.agent.checkEnv.optional");
        }

        textLabel = new JLabel(textContent);
        // deriveFont keeps the label's default family and style and changes only the size to 13
        // points.
        textLabel.setFont(textLabel.getFont().deriveFont(13.0f));
        statusIconLabel = new JLabel();
        // The icon label must exist before this call, because updateStatusIcon sets the icon on it
        // directly.
        updateStatusIcon();
        westBox.add(statusIconLabel);
        westBox.add(Box.createHorizontalStrut(ICON_TEXT_MARGIN));
        westBox.add(textLabel);
        add(westBox, BorderLayout.WEST);

        // The selection component starts from the item's properties and receives the result, key,
        // description and metadata on each update.
        selectionComponent = new CheckEnvItemSelectionComponent(this, checkItem.getProperties());
        add(selectionComponent, BorderLayout.EAST);

        statusLabel = new JLabel();
        statusLabel.setFont(statusLabel.getFont().deriveFont(13.0f));
        statusLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        statusLabel.setBorder(new JBEmptyBorder(0, ICON_TEXT_MARGIN, 0, 0));
        // Called after statusLabel is created, since updateStatusText writes to that label.
        updateStatusText();
        add(statusLabel, BorderLayout.CENTER);
    }

    /**
     * The field is assigned first because both status methods read this.checkItem. revalidate
     * follows the child changes so the row is laid out again.
     */
    public void update(CheckEnvResultItem checkItem) {
        this.checkItem = checkItem;
        updateStatusText();
        updateStatusIcon();
        selectionComponent.update(checkItem.getProperties(), checkItem.getCheckResult(), checkItem.getCheckItemKey(), checkItem.getCheckItemDescription(), checkItem.getMetaData());
        repaint();
        revalidate();
    }

    /**
     * PASSED and UNDETERMINED both show the green success icon, null shows grey pending,
     * UNSUPPORTED shows yellow and NOT_FOUND shows red. Any other value leaves the previous icon
     * in place.
     */
    private void updateStatusIcon() {
        if (CheckEnvResultItemStatusEnum.PASSED.equals(checkItem.getCheckResult())) {
            statusIconLabel.setIcon(QoderIcons.SuccessGreenIcon);
        } else if (checkItem.getCheckResult() == null) {
            statusIconLabel.setIcon(QoderIcons.PendingGreyIcon);
        } else if (CheckEnvResultItemStatusEnum.UNDETERMINED.equals(checkItem.getCheckResult())) {
            statusIconLabel.setIcon(QoderIcons.SuccessGreenIcon);
        } else if (CheckEnvResultItemStatusEnum.UNSUPPORTED.equals(checkItem.getCheckResult())) {
            statusIconLabel.setIcon(QoderIcons.AttentionYellowIcon);
        } else if (CheckEnvResultItemStatusEnum.NOT_FOUND.equals(checkItem.getCheckResult())) {
            statusIconLabel.setIcon(QoderIcons.ErrorRedIcon);
        }
    }

    /**
     * Only NOT_FOUND and UNSUPPORTED get a message; every other result clears the text, so a
     * message left from an earlier update disappears.
     */
    private void updateStatusText() {
        if (CheckEnvResultItemStatusEnum.NOT_FOUND.equals(checkItem.getCheckResult())) {
            statusLabel.setText(CosyBundle.message("test.agent.checkEnv.status.notfound"));
        } else if (CheckEnvResultItemStatusEnum.UNSUPPORTED.equals(checkItem.getCheckResult())) {
            statusLabel.setText(CosyBundle.message("test.agent.checkEnv.status.notsupport"));
        } else {
            statusLabel.setText("");
        }
    }

    /**
     * The preferred height is fixed at PANEL_HEIGHT (40) whatever the content, and the width of -1
     * is returned as given.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(-1, PANEL_HEIGHT);
    }

    /**
     * Builds a new item on each call from the current key and the selection component's current
     * properties.
     */
    public CheckEnvConfirmResultItem getSelectedResultItem() {
        CheckEnvConfirmResultItem resultItem = new CheckEnvConfirmResultItem();
        resultItem.setCheckItemKey(checkItem.getCheckItemKey());
        resultItem.setProperties(selectionComponent.getSelectedProperties());
        return resultItem;
    }

}
