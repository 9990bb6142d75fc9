/*
 * Shows a gutter icon on the line where an editor selection starts, but only while the cached auth
 * status for the editor's project is the logged-in value. Each selection change first removes the
 * highlighter kept from the previous call, then adds a new one if text is still selected. The
 * icon's tooltip shows the shortcut for the inline chat action when one is bound. Clicking the
 * icon opens the inline chat panel for the editor that was captured when the icon was added.
 */
package com.tordenix.intellij.cosy.ui.chat.inline;

import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ActionUtil;
import com.tordenix.intellij.qoder.util.KeyboardUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;

import icons.CommonIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 选区监听gutter提示指示icon
 */
public class InlineChatSelectionListener implements SelectionListener {

    /**
     * Highlighter added for the latest selection, or null when none is shown; kept so the next
     * change can remove it before adding another.
     */
    private RangeHighlighter currentHighlighter = null;

    /**
     * 在选区首行左侧添加gutter指示
     *
     * @param event event
     */
    @Override
    public void selectionChanged(@NotNull SelectionEvent event) {
        Editor editor = event.getEditor();
        SelectionModel selectionModel = editor.getSelectionModel();
        AuthStatus status = LoginUtil.getCachedAuthStatus(editor.getProject());
        // A null status or any value other than LOGIN returns early, which also leaves an icon
        // from an earlier selection in place.
        if (status.getStatus() == null || status.getStatus() != AuthStateEnum.LOGIN.getValue()) {
            return;
        }

        addGutterIcon(selectionModel, editor);
    }

    private void addGutterIcon(SelectionModel selectionModel, Editor editor) {
        MarkupModel markupModel = editor.getMarkupModel();
        // Removal comes before the selection check, so clearing the selection also clears the
        // icon.
        if (currentHighlighter != null) {
            markupModel.removeHighlighter(currentHighlighter);
            currentHighlighter = null;
        }

        if (!selectionModel.hasSelection()) {
            return;
        }

        int startOffset = selectionModel.getSelectionStart();
        // A zero-length range at the selection start with LINES_IN_RANGE covers only the first
        // selected line; with null text attributes only the gutter icon is visible, on fixed layer
        // 5001.
        this.currentHighlighter = markupModel.addRangeHighlighter(startOffset,
                startOffset,
                5001,
                null,
                HighlighterTargetArea.LINES_IN_RANGE);

        this.currentHighlighter.setGutterIconRenderer(new GutterIconRenderer() {
            @Override
            public boolean equals(Object obj) {
                // The renderer keeps no state of its own, so any two instances of this anonymous
                // class count as equal and hash alike.
                return obj != null && obj.getClass() == getClass();
            }

            @Override
            public int hashCode() {
                return getClass().hashCode();
            }

            @NotNull
            @Override
            public Icon getIcon() {
                return CommonIcons.AI;
            }

            @Override
            public String getTooltipText() {
                // Looks up the shortcut for the prefixed ShowInlineChatAction id; a null result
                // picks the message that has no shortcut placeholder.
                String shortcutText = KeyboardUtil.getShortcutText(
                        ActionUtil.getActionIdWithAddPrefix("ShowInlineChatAction"), null);

                if (shortcutText == null) {
                    return CosyBundle.message("inline.chat.popup.title.no.shortcut");
                } else {
                    return CosyBundle.message("inline.chat.popup.title",
                            shortcutText);
                }
            }

            @Nullable
            @Override
            public AnAction getClickAction() {
                return new AnAction() {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
                        // Uses the editor captured in addGutterIcon, not one taken from the click
                        // event.
                        InlineChatPanel.createInlineChatPanel(anActionEvent.getProject(), editor);
                    }
                };
            }
        });
    }

}
