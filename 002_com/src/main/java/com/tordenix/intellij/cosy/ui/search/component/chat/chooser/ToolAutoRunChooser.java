/*
 * Shows whether tools ask every time or run automatically, as a clickable label that opens a
 * two-item list popup above itself. A picked item goes to onModeSelected, which ignores the
 * current mode and lets the optional switchChecker veto the change before the label is updated.
 * Language-change events from the project message bus re-read the current item's display name into
 * the label. The label starts on ITEM_ASK_EVERYTIME and is where the current mode is stored.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat.chooser;

import com.tordenix.intellij.cosy.core.lsp.model.model.ToolAutoRunEnum;
import com.tordenix.intellij.cosy.core.lsp.model.model.ToolAutoRunModeItem;
import com.tordenix.intellij.cosy.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.cosy.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import lombok.Getter;

public class ToolAutoRunChooser {
    private static final Logger LOG = Logger.getInstance(ChatModeChooser.class);
    public static final ToolAutoRunModeItem ITEM_ASK_EVERYTIME = ToolAutoRunModeItem.builder()
        .mode(ToolAutoRunEnum.ASK_EVERYTIME)
        .build();
    public static final ToolAutoRunModeItem ITEM_ENABLE_AUTO_RUN = ToolAutoRunModeItem.builder()
        .mode(ToolAutoRunEnum.ENABLE_AUTO_RUN)
        .build();

    /**
     * Popup order: ITEM_ASK_EVERYTIME is index 0 and ITEM_ENABLE_AUTO_RUN index 1, the positions
     * showModeListPopup passes as the current entry.
     */
    private static final List<ToolAutoRunModeItem> MODES = Arrays.asList(ITEM_ASK_EVERYTIME, ITEM_ENABLE_AUTO_RUN);
    private static final int MAX_DISPLAY_NAME_WIDTH = 100;
    PrettyListPopup<ToolAutoRunModeItem> popup;
    @Getter
    ModeSelectedLabel modeSelectedLabel;
    Project project;

    /**
     * Optional veto: given the candidate item, false keeps the current mode, and a null checker
     * allows every switch.
     */
    private final Function<ToolAutoRunModeItem, Boolean> switchChecker;

    public ToolAutoRunChooser(Project project, Function<ToolAutoRunModeItem, Boolean> selectChecker) {
        this.project = project;
        this.modeSelectedLabel = new ModeSelectedLabel(ITEM_ASK_EVERYTIME);
        this.popup = new PrettyListPopup<>(project, this::onModeSelected, MAX_DISPLAY_NAME_WIDTH);
        setupModeSelectEvent();
        // Assigning after the listener is attached works because the checker is read only in
        // onModeSelected, which a later popup choice reaches.
        this.switchChecker = selectChecker;
        // The subscription is skipped for a null or disposed project, so the label then keeps its
        // text across language changes.
        if (null != project && !project.isDisposed()){
            MessageBusConnection messageBusConnection = this.project.getMessageBus().connect();
            messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
        }
    }

    /**
     * Runs on each language-change event and sets the raw display name without the MAX_WIDTH
     * fitting that selectMode applies.
     */
    private void updateUiTexts() {
      this.modeSelectedLabel.setText(this.modeSelectedLabel.modeItem.getDisplayName());
    }

    public void dispose() {
    }

    public void onModeSelected(ToolAutoRunModeItem modeItem) {
        if (modeItem == null) {
            return;
        }

        // Compares enum modes by identity, so a different item instance carrying the same mode
        // also counts as unchanged.
        if (this.modeSelectedLabel.modeItem.getMode() == modeItem.getMode()) {
            LOG.info("mode is same, no need to change");
            return;
        }

        // The checker runs only for a real change; returning false leaves the label's item and
        // text as they were.
        if (null != switchChecker && !switchChecker.apply(modeItem)) {
            LOG.info("switchChecker return false, no need to change");
            return;
        }

        modeSelectedLabel.selectMode(modeItem);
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
        // Third argument is the current item's index in MODES, found with equals, e.g. 1 while
        // auto-run is selected; an item not equal to either entry gives -1.
        popup.showAbove(modeSelectedLabel, MODES, MODES.indexOf(this.modeSelectedLabel.getModeItem()));
    }

    public JComponent getBaseComponent() {
        return modeSelectedLabel;
    }

    public static class ModeSelectedLabel extends RoundRectLabel {
        public static final int DEFAULT_VERTICAL_PADDING = 0;
        public static final int DEFAULT_HORIZONTAL_PADDING = 2;
        public static final int DEFAULT_HORIZONTAL_MARGIN = 0;
        public static final int DEFAULT_CORNER_RADIUS = 8;
        private static final int MAX_WIDTH = 150;
        @Getter
        ToolAutoRunModeItem modeItem;

        public ModeSelectedLabel(ToolAutoRunModeItem modeItem) {
            // Same rounded label as the inline chooser's, but drawn on the editor background
            // rather than the tool-window background.
            super(modeItem.getDisplayName(),
                ColorUtil.getEditorBackgroundColor(), DEFAULT_HORIZONTAL_PADDING, DEFAULT_VERTICAL_PADDING,
                DEFAULT_HORIZONTAL_MARGIN, DEFAULT_HORIZONTAL_MARGIN);
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
            setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            setIconTextGap(2);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setHorizontalTextPosition(SwingConstants.LEFT);
            setFont(getFont().deriveFont(12f));
            setBackground(ColorUtil.getEditorBackgroundColor());
            setAlignmentY(JButton.CENTER_ALIGNMENT);
        }

        public void selectMode(ToolAutoRunModeItem modeItem) {
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
        }
    }

}
