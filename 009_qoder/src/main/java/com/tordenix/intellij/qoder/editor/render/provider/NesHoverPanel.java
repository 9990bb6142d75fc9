/*
 * Shows a vertical options popup inside the editor's content component, with a title and three
 * rows. Accept applies the inline edit, reject disposes it as an escape action, and settings opens
 * the configurable dialog. NesAcceptPanel creates it, places it through setPosition, and shows or
 * hides it. setShortcutHint fills the accept and reject hints from the keymap. The popup hides
 * itself when the pointer leaves its bounds.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.KeyboardUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.util.ui.JBEmptyBorder;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

public class NesHoverPanel extends RoundRectPanel {
    /**
     * Shown instead of the keymap text when the accept action is bound to the Tab key.
     */
    final String DEFAULT_ACCEPT_TEXT = "tab";
    /**
     * Shown instead of the keymap text when the dispose action is bound to the Escape key.
     */
    final String DEFAULT_REJECT_TEXT = "esc";
    NesHoverOption acceptButton;
    NesHoverOption rejectButton;
    NesHoverOption settingButton;
    Editor editor;

    public NesHoverPanel(Editor editor) {
        super(new VerticalLayout());
        this.editor = editor;

        // add current panel into the editor's content component
        this.editor.getContentComponent().add(this);
        // When this is built inside NesAcceptPanel, the accept panel later takes index 0 too,
        // pushing this to index 1. The accept panel therefore paints over it where the two
        // overlap.
        this.editor.getContentComponent().setComponentZOrder(this, 0);

        setBorder(new JBEmptyBorder(8, 8, 8, 8));

        JLabel titleLabel = new JLabel(CosyBundle.message("nes.hover.title.text"));
        titleLabel.setBorder(new JBEmptyBorder(0, 4, 8, 0));
        titleLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        titleLabel.setFont(titleLabel.getFont().deriveFont(14f));
        add(titleLabel);

        this.acceptButton = new NesHoverOption(QoderIcons.AcceptGrey16Icon, CosyBundle.message("nes.hover.accept.text"));
        this.rejectButton = new NesHoverOption(QoderIcons.ErrorGrey16Icon, CosyBundle.message("nes.hover.reject.text"));
        // Must come after acceptButton and rejectButton are built, since it writes both hints. The
        // settings row gets no hint.
        setShortcutHint();
        this.settingButton = new NesHoverOption(QoderIcons.SettingGrey16Icon, CosyBundle.message("nes.hover.settings.text"));

        add(acceptButton);
        add(rejectButton);
        add(settingButton);

        setupListeners();
    }

    /**
     * Reads the shortcut text and key code of each action. A binding to Tab shows "tab" and a
     * binding to Escape shows "esc"; any other binding shows the keymap text. Any Throwable is
     * swallowed and leaves the previous hints, which start empty.
     */
    public void setShortcutHint() {
        try {
            String acceptHint = KeyboardUtil.getShortcutText(ActionUtil.getActionId("ApplyCosyInlayCompletion"));
            String rejectHint = KeyboardUtil.getShortcutText(ActionUtil.getActionId("DisposeCosyInlayCompletionAction"));
            int acceptShortcut = KeyboardUtil.getShortcutKeyCode(ActionUtil.getActionId("ApplyCosyInlayCompletion"));

            if (acceptShortcut == KeyEvent.VK_TAB) {
                acceptHint = DEFAULT_ACCEPT_TEXT;
            }

            int rejectShortcut = KeyboardUtil.getShortcutKeyCode(ActionUtil.getActionId("DisposeCosyInlayCompletionAction"));
            if (rejectShortcut == KeyEvent.VK_ESCAPE) {
                rejectHint = DEFAULT_REJECT_TEXT;
            }

            acceptButton.setHint(acceptHint);
            rejectButton.setHint(rejectHint);
        } catch (Throwable ignore) {
        }
    }

    /**
     * All placement math is done by the caller, which sizes this panel to its preferred size.
     */
    public void setPosition(Rectangle position) {
        setBounds(position);
    }

    public void removePanel() {
        editor.getContentComponent().remove(this);
    }

    private void setupListeners() {
        acceptButton.addClickHandler(cp -> {
            CosyInlineEditManager.getInstance().applyInlineEdit(editor);
        });
        rejectButton.addClickHandler(cp -> {
            // Disposes the suggestion with ESC_ACTION as the reason, matching the hint taken from
            // the dispose action.
            CosyInlineEditManager.getInstance().disposeInlineEdits(editor, InlayDisposeEventEnum.ESC_ACTION, null);
        });
        settingButton.addClickHandler(cp -> {
            ShowSettingsUtil.getInstance().showSettingsDialog(editor.getProject(), CosyConfigurable.class);
        });

        // hide the panel once the mouse pointer leaves its bounds
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Converts the event point to parent coordinates. Moving from the panel's padding
                // onto a child row also fires this exit, but that point is inside the bounds, so
                // the panel stays visible.
                Point relativePosition = e.getPoint();
                Point cursorPosition = new Point(getX() + relativePosition.x, getY() + relativePosition.y);
                if (!getBounds().contains(cursorPosition)) {
                    setVisible(false);
                    setEnabled(false);
                }
            }
        });
    }
}
