/*
 * Shows the current tool auto-run mode as a clickable rounded label and lets the user switch it
 * from a popup list. Clicking the label opens the popup above it, listing the two fixed mode items
 * with the current one preselected. A pick comes back through onModeSelected, which drops null and
 * unchanged choices and lets the caller's checker veto before the label's item and text are
 * replaced. A language-changed event on the project's message bus makes the label re-read its
 * item's display name. The label starts on the ask-every-time item.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat.chooser;

import com.tordenix.intellij.cosy.ui.search.component.chat.chooser.ChatModeChooser;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import lombok.Getter;

public class ToolAutoRunChooser {

    private static final Logger LOG = Logger.getInstance(ChatModeChooser.class);

    public static final ToolAutoRunModeItem ITEM_ASK_EVERYTIME =
            ToolAutoRunModeItem.builder()
                    .mode(ToolAutoRunEnum.ASK_EVERYTIME)
                    .build();

    public static final ToolAutoRunModeItem ITEM_ENABLE_AUTO_RUN =
            ToolAutoRunModeItem.builder()
                    .mode(ToolAutoRunEnum.ENABLE_AUTO_RUN)
                    .build();

    /**
     * Rows appear in this order, and the preselected row index is looked up in this same list.
     */
    private static final List<ToolAutoRunModeItem> MODES = Arrays.asList(
            ITEM_ASK_EVERYTIME,
            ITEM_ENABLE_AUTO_RUN);

    /**
     * Width limit handed to the popup for its item names.
     */
    private static final int MAX_DISPLAY_NAME_WIDTH = 100;

    PrettyListPopup<ToolAutoRunModeItem> popup;
    @Getter
    ModeSelectedLabel modeSelectedLabel;
    Project project;
    /**
     * Optional veto: returning false keeps the current mode, and a null checker accepts every
     * different mode.
     */
    private final Function<ToolAutoRunModeItem, Boolean> switchChecker;

    public ToolAutoRunChooser(Project project, Function<ToolAutoRunModeItem, Boolean> selectChecker) {
        this.project = project;
        modeSelectedLabel = new ModeSelectedLabel(ITEM_ASK_EVERYTIME);
        // The popup reports the chosen row back through onModeSelected.
        popup = new PrettyListPopup<>(project, this::onModeSelected, MAX_DISPLAY_NAME_WIDTH);
        setupModeSelectEvent();
        switchChecker = selectChecker;
        // The subscription is only made for a live project, so with a null or disposed project the
        // label text is not refreshed on language change.
        if (null != project && !project.isDisposed()) {
            MessageBusConnection messageBusConnection = project.getMessageBus().connect();
            messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        }
    }

    /**
     * Re-reads the display name from the item already held, so no selection changes here.
     */
    private void updateUiTexts() {
        this.modeSelectedLabel.setText(modeSelectedLabel.modeItem.getDisplayName());
    }

    public void dispose() {
    }

    /**
     * Modes are compared by enum value, so picking an item with the current mode returns before
     * the checker runs. Example: current ASK_EVERYTIME, pick ENABLE_AUTO_RUN, checker returns
     * false, and the label keeps ASK_EVERYTIME.
     */
    public void onModeSelected(ToolAutoRunModeItem modeItem) {
        if (modeItem == null) {
            return;
        }

        if (modeSelectedLabel.modeItem.getMode() == modeItem.getMode()) {
            LOG.info("mode is same, no need to change");
            return;
        }
        if (null != switchChecker && !switchChecker.apply(modeItem)) {
            LOG.info("switchChecker return false, no need to change");
            return;
        }
        modeSelectedLabel.selectMode(modeItem);
        // The new text may have a different width, so layout is redone before repainting.
        modeSelectedLabel.revalidate();
        modeSelectedLabel.repaint();
    }

    private void setupModeSelectEvent() {
        this.modeSelectedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showModeListPopup();
            }
        });
    }

    public void showModeListPopup() {
        // Passes the current item's index so the popup opens with that row preselected.
        this.popup.showAbove(modeSelectedLabel, MODES, MODES.indexOf(modeSelectedLabel.getModeItem()));
    }

    public JComponent getBaseComponent() {
        return this.modeSelectedLabel;
    }

    /**
     * Label showing the selected mode's name, cut to MAX_WIDTH, with a small arrow icon; it also
     * holds the selected item that the chooser compares against.
     */
    @Getter
    public static class ModeSelectedLabel extends RoundRectLabel {

        public static final int DEFAULT_VERTICAL_PADDING = 0;
        public static final int DEFAULT_HORIZONTAL_PADDING = 2;
        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;
        public static final int DEFAULT_CORNER_RADIUS = 8;

        /**
         * Text width cap passed to the adaptive-width helper.
         */
        private static final int MAX_WIDTH = 150;

        ToolAutoRunModeItem modeItem;

        public ModeSelectedLabel(ToolAutoRunModeItem modeItem) {
            super(
                    modeItem.getDisplayName(),
                    ColorUtil.getEditorBackgroundColor(),
                    DEFAULT_HORIZONTAL_PADDING,
                    DEFAULT_VERTICAL_PADDING,
                    DEFAULT_HORIZONTAL_MARGIN,
                    0
            );
            this.modeItem = modeItem;

            // The super constructor set the full name; this replaces it with a version fitted to
            // MAX_WIDTH using this label's font.
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            setText(newText);

            setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            setIconTextGap(2);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Text sits left of the icon, so the arrow trails the mode name.
            setHorizontalTextPosition(SwingConstants.LEFT);
            setFont(getFont().deriveFont(12f));
            setBackground(ColorUtil.getEditorBackgroundColor());
            setAlignmentY(Component.CENTER_ALIGNMENT);
        }

        /**
         * Only updates the item and text; relayout and repaint are left to the caller, as
         * onModeSelected does.
         */
        public void selectMode(ToolAutoRunModeItem modeItem) {
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            setText(newText);
        }
    }
}
