/*
 * Shows the current inline chat mode as a clickable rounded label and lets the user switch it
 * through a list popup opened above that label. A click picks which list to offer from the inline
 * panel's floating state. The popup hands the chosen item back to onModeSelected, which updates
 * the label's item and text. The label starts on EDIT_IN_SELECTION and holds the only mode state;
 * callers reach it through getModeSelectedLabel or getBaseComponent.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat.chooser;

import com.tordenix.intellij.cosy.core.lsp.model.model.InlineChatModeItem;
import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;
import com.tordenix.intellij.cosy.ui.search.component.PrettyListPopup;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.cosy.ui.search.enums.InlineChatMode;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.FontUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import lombok.Getter;

public class InlineChatModeChooser {
    private static final Logger LOG = Logger.getInstance(InlineChatModeChooser.class);
    /**
     * Items built only from a mode value; the two lists below hold these same instances.
     */
    public static final InlineChatModeItem EDIT_IN_SELECTION = InlineChatModeItem.builder()
        .mode(InlineChatMode.EDIT_IN_SELECTION.getMode())
        .build();
    public static final InlineChatModeItem EDIT_IN_FILE = InlineChatModeItem.builder()
        .mode(InlineChatMode.EDIT_IN_FILE.getMode())
        .build();
    public static final InlineChatModeItem ASK = InlineChatModeItem.builder()
        .mode(InlineChatMode.ASK.getMode())
        .build();
    /**
     * Offered when the inline panel is not floating; floating mode gets MODES_ONLY_EDIT_IN_FILE
     * instead, and ASK is in neither list.
     */
    public static final List<InlineChatModeItem> MODES_DEFAULT = List.of(EDIT_IN_SELECTION, EDIT_IN_FILE);
    public static final List<InlineChatModeItem> MODES_ONLY_EDIT_IN_FILE = List.of(EDIT_IN_FILE);
    /**
     * Width limit for the popup's names; the label fits its own text to its separate MAX_WIDTH of
     * 150.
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
        // The popup reports the chosen item to onModeSelected, so label and popup both exist
        // before the click listener is attached.
        popup = new PrettyListPopup<>(project, this::onModeSelected, MAX_DISPLAY_NAME_WIDTH);
        setupModeSelectEvent();
    }

    /**
     * A null item, or one equal to the current item, leaves the label alone. Otherwise the label
     * takes the new item and is revalidated and repainted, because its refitted text can change
     * width.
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
        modeSelectedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {

                // Precondition: the chat input context's base panel must be an InlineChatPanel, or
                // this cast throws ClassCastException on click. The 0 passed to showAbove is the
                // same whichever mode is current.
                if (((InlineChatPanel)askInputPanel.getChatInputContext().getBaseChatPanel()).isFloatingMode()) {
                    popup.showAbove(modeSelectedLabel, MODES_ONLY_EDIT_IN_FILE, 0);
                } else {
                    popup.showAbove(modeSelectedLabel, MODES_DEFAULT, 0);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover colours; mouseExited restores the auxiliary foreground and tool-window
                // background that the label's constructor set.
                modeSelectedLabel.setForeground(ColorUtil.getTextPaneForegroundColor());
                modeSelectedLabel.setBackgroundColor(ColorUtil.getButtonHoverBackgroundColor());
            }

            @Override
            public void mouseExited(MouseEvent e) {
                modeSelectedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                modeSelectedLabel.setBackgroundColor(ColorUtil.getToolWindowBackgroundColor());
            }
        });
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
        InlineChatModeItem modeItem;

        public ModeSelectedLabel(InlineChatModeItem modeItem) {
            // The raw display name passed to super is replaced right away by the width-fitted text
            // below.
            super(modeItem.getDisplayName(),
                ColorUtil.getToolWindowBackgroundColor(), DEFAULT_HORIZONTAL_PADDING, DEFAULT_VERTICAL_PADDING, DEFAULT_CORNER_RADIUS,
                DEFAULT_HORIZONTAL_MARGIN);
            this.modeItem = modeItem;
            this.setText(FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false));
            setIcon(AllIcons.Actions.FindAndShowNextMatchesSmall);
            setIconTextGap(2);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setForeground(ColorUtil.getAuxiliaryForegroundColor());
            setHorizontalTextPosition(SwingConstants.LEFT);
            setFont(getFont().deriveFont(12f));
            setBackground(ColorUtil.getToolWindowBackgroundColor());
            setAlignmentY(JButton.CENTER_ALIGNMENT);
        }

        /**
         * Keeps item and text in step by refitting the new display name to MAX_WIDTH; the caller
         * must revalidate and repaint, as onModeSelected does.
         */
        public void selectMode(InlineChatModeItem modeItem) {
            this.modeItem = modeItem;
            String newText = FontUtil.getStringAdaptiveWidth(this, modeItem.getDisplayName(), MAX_WIDTH, false);
            this.setText(newText);
        }
    }
}
