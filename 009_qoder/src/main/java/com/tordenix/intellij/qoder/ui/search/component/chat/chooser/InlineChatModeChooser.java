/*
 * Drives the clickable label in the inline chat input that shows and switches the inline chat mode
 * among fixed, shared mode items. It starts on edit-in-selection. Clicking the label opens a list
 * popup whose entries depend on whether the inline chat panel is in floating mode. A pick goes
 * through onModeSelected, which updates only the label.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat.chooser;

import com.tordenix.intellij.qoder.core.lsp.model.model.InlineChatModeItem;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.enums.InlineChatMode;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import lombok.Getter;

public class InlineChatModeChooser {
    private static final Logger LOG = Logger.getInstance(InlineChatModeChooser.class);
    /**
     * Shared single instances built from the InlineChatMode values; the popup lists below reuse
     * these same objects, and onModeSelected compares items with equals.
     */
    public static final InlineChatModeItem EDIT_IN_SELECTION = InlineChatModeItem.builder().mode(InlineChatMode.EDIT_IN_SELECTION.getMode()).build();
    public static final InlineChatModeItem EDIT_IN_FILE = InlineChatModeItem.builder().mode(InlineChatMode.EDIT_IN_FILE.getMode()).build();
    public static final InlineChatModeItem ASK = InlineChatModeItem.builder().mode(InlineChatMode.ASK.getMode()).build();
    /**
     * List offered outside floating mode.
     */
    public static final List<InlineChatModeItem> MODES_DEFAULT = List.of(EDIT_IN_SELECTION, EDIT_IN_FILE);

    /**
     * List offered in floating mode, where only whole-file edits are offered.
     */
    public static final List<InlineChatModeItem> MODES_ONLY_EDIT_IN_FILE = List.of(EDIT_IN_FILE);

    /**
     * Width cap handed to the popup for item display names.
     */
    private static final int MAX_DISPLAY_NAME_WIDTH = 140;

    PrettyListPopup<InlineChatModeItem> popup;
    @Getter
    ModeSelectedLabel modeSelectedLabel;
    Project project;
    AskInputPanel askInputPanel;

    public InlineChatModeChooser(Project project, AskInputPanel askInputPanel) {
        this.project = project;
        this.askInputPanel = askInputPanel;
        modeSelectedLabel = new ModeSelectedLabel(EDIT_IN_SELECTION);

        // set popup
        popup = new PrettyListPopup<>(project, this::onModeSelected, MAX_DISPLAY_NAME_WIDTH);
        setupModeSelectEvent();
    }

    /**
     * A null pick or one equal to the shown item is ignored; otherwise only the label changes, and
     * nothing is persisted or reported.
     */
    public void onModeSelected(InlineChatModeItem modeItem) {
        if (modeItem == null) {
            return;
        }
        if (modeSelectedLabel.getModeItem().equals(modeItem)) {
            LOG.info("mode is same, no need to change");
            return;
        }

        modeSelectedLabel.selectMode(modeItem);
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }


    private void setupModeSelectEvent() {
        // show list
        modeSelectedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Requires the input panel's base chat panel to be an InlineChatPanel, or the cast
                // throws.
                InlineChatPanel panel = (InlineChatPanel) askInputPanel.getChatInputContext().getBaseChatPanel();
                // show list
                if (panel.isFloatingMode()) {
                    // The popup always preselects the first entry, whatever mode is currently
                    // shown.
                    InlineChatModeChooser.this.popup.showAbove(InlineChatModeChooser.this.modeSelectedLabel, MODES_ONLY_EDIT_IN_FILE, 0);
                } else {
                    InlineChatModeChooser.this.popup.showAbove(InlineChatModeChooser.this.modeSelectedLabel, MODES_DEFAULT, 0);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover highlight; mouseExited restores the auxiliary foreground and the
                // tool-window background the label starts with.
                InlineChatModeChooser.this.modeSelectedLabel.setForeground(ColorUtil.getTextPaneForegroundColor());
                InlineChatModeChooser.this.modeSelectedLabel.setBackgroundColor(ColorUtil.getButtonHoverBackgroundColor());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                InlineChatModeChooser.this.modeSelectedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                InlineChatModeChooser.this.modeSelectedLabel.setBackgroundColor(ColorUtil.getToolWindowBackgroundColor());
            }
        });
    }

    public JComponent getBaseComponent() {
        return modeSelectedLabel;
    }

    /**
     * Rounded label showing the selected mode name with a dropdown icon after it.
     */
    public static class ModeSelectedLabel extends RoundRectLabel {
        public static final int DEFAULT_VERTICAL_PADDING = 0;
        public static final int DEFAULT_HORIZONTAL_PADDING = 2;
        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;
        public static final int DEFAULT_CORNER_RADIUS = 8;
        private static final int MAX_WIDTH = 150;

        @Getter
        InlineChatModeItem modeItem;

        /**
         * Requires a non-null item, since its display name is read at once for the super call.
         */
        public ModeSelectedLabel(InlineChatModeItem modeItem) {
            super(modeItem.getDisplayName(),
                    ColorUtil.getToolWindowBackgroundColor(),
                    DEFAULT_HORIZONTAL_PADDING, DEFAULT_VERTICAL_PADDING, DEFAULT_CORNER_RADIUS,
                    DEFAULT_HORIZONTAL_MARGIN);
            this.modeItem = modeItem;
            // The display name is fitted to at most MAX_WIDTH before it is set, and selectMode
            // does the same on each change.
            this.setText(FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(),
                    MAX_WIDTH, false));
            setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            setIconTextGap(2);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setHorizontalTextPosition(SwingConstants.LEFT);
            setFont(getFont().deriveFont(12.0f));
            setBackground(ColorUtil.getToolWindowBackgroundColor());
            setAlignmentY(0.5f);
        }

        public void selectMode(InlineChatModeItem modeItem) {
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
        }
    }
}
