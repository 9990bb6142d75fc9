/*
 * Floating hover menu for a pending next-edit suggestion, attached to the editor's content
 * component. The constructor adds the panel, builds a title and accept, reject and settings
 * options, fills in shortcut hints and wires click handlers. Accept applies the inline edit
 * through the inline edit manager, reject disposes it as an Escape action, and settings opens the
 * configuration dialog for the editor's project. Callers place the menu with setPosition and
 * detach it with removePanel, and moving the pointer out of the panel hides and disables it.
 */
package com.tordenix.intellij.cosy.editor.render.provider;

import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.editor.CosyInlineEditManager;
import com.tordenix.intellij.cosy.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ActionUtil;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.KeyboardUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.util.ui.JBEmptyBorder;

import icons.LingmaIcons;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import org.jdesktop.swingx.VerticalLayout;

public class NesHoverPanel extends RoundRectPanel {

    /**
     * Short labels shown in place of the keymap text when the accept or reject action is bound to
     * plain Tab or Escape.
     */
    final String DEFAULT_ACCEPT_TEXT = "tab";
    final String DEFAULT_REJECT_TEXT = "esc";

    NesHoverOption acceptButton;
    NesHoverOption rejectButton;
    NesHoverOption settingButton;

    Editor editor;

    public NesHoverPanel(Editor editor) {
        super(new VerticalLayout());
        this.editor = editor;
        this.editor.getContentComponent().add(this);
        // Z-order 0 is the topmost child, so the menu paints over the editor's other child
        // components.
        this.editor.getContentComponent().setComponentZOrder(this, 0);
        setBorder(
            new JBEmptyBorder(8, 8, 8, 8)
        );

        JLabel titleLabel = new JLabel(CosyConfig.useNewNesFeature() ?
                CosyBundle.message("next.hover.title.text") : CosyBundle.message("nes.hover.title.text"));
        titleLabel.setBorder(new JBEmptyBorder(0, 4, 8, 0));
        titleLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        titleLabel.setFont(titleLabel.getFont().deriveFont(14f));
        add(titleLabel);

        acceptButton = new NesHoverOption(LingmaIcons.AcceptGrey16Icon, CosyBundle.message("nes.hover.accept.text"));
        rejectButton = new NesHoverOption(LingmaIcons.ErrorGrey16Icon, CosyBundle.message("nes.hover.reject.text"));
        // Must run after acceptButton and rejectButton exist because it sets their hints; the
        // settings option gets no shortcut hint.
        setShortcutHint();
        settingButton = new NesHoverOption(LingmaIcons.SettingGrey16Icon, CosyBundle.message("nes.hover.settings.text"));

        add(acceptButton);
        add(rejectButton);
        add(settingButton);

        setupListeners();
    }

    /**
     * Reads each action's shortcut text from the keymap and swaps in the short labels for Tab or
     * Escape. Any failure is swallowed, and the options then keep their hints unchanged.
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
        } catch (Throwable e) {
        }
    }

    /**
     * Bounds are in the editor content component's coordinates, because that is the parent the
     * panel was added to.
     */
    public void setPosition(Rectangle position) {
        setBounds(position);
    }

    public void removePanel() {
        editor.getContentComponent().remove(this);
    }

    private void setupListeners() {
        acceptButton.addClickHandler(cp -> CosyInlineEditManager.getInstance().applyInlineEdit(editor));

        rejectButton.addClickHandler(cp -> CosyInlineEditManager.getInstance().disposeInlineEdits(editor, InlayDisposeEventEnum.ESC_ACTION, null));

        settingButton.addClickHandler(cp -> ShowSettingsUtil.getInstance()
                .showSettingsDialog(editor.getProject(), CosyConfigurable.class));

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // The event point is relative to the panel while getBounds is in parent
                // coordinates, so the point is shifted by the panel origin first. Exits into a
                // child option stay inside the bounds and leave the menu open.
                Point relativePosition = e.getPoint();
                Point position = new Point(getX() + relativePosition.x, getY() + relativePosition.y);
                if (!getBounds().contains(position)) {
                    setVisible(false);
                    setEnabled(false);
                }
            }
        });

    }



}
