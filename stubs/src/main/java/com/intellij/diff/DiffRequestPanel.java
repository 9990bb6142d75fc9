// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.tools.util.DiffDataKeys;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A diff in a panel: the two sides' texts, in viewers, next to each other, and an optional bottom panel. Its data context gives the
 * diff's context, its request and the right side's file; a side's popup menu is the "Diff.EditorPopupMenu" group.
 */
public class DiffRequestPanel {
    private final JPanel panel = new JPanel(new BorderLayout());
    private DiffRequest request;
    private DiffContext context;

    public DiffRequestPanel() {
        this(null);
    }

    /** The host's: a diff opened from a chain, whose context holds the chain's data (null: none). */
    public DiffRequestPanel(UserDataHolder chainData) {
        if (chainData != null) context = new DiffContext() {
            @Override
            public <T> T getUserData(Key<T> key) {
                return chainData.getUserData(key);
            }
        };
        DataManager.registerDataProvider(panel, dataId -> {
            if ("diff_context".equals(dataId)) return context;
            if (DiffDataKeys.DIFF_REQUEST.is(dataId)) return request;
            if (CommonDataKeys.VIRTUAL_FILE.is(dataId) && request instanceof SimpleDiffRequest
                    && ((SimpleDiffRequest) request).getContents().get(1) instanceof DocumentContent) {
                return ((DocumentContent) ((SimpleDiffRequest) request).getContents().get(1)).getHighlightFile();
            }
            return null;
        });
    }

    public void setRequest(DiffRequest request) {
        this.request = request;
        panel.removeAll();
        if (request instanceof SimpleDiffRequest) {
            java.util.List<DiffContent> contents = ((SimpleDiffRequest) request).getContents();
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    side(contents.get(0)), side(contents.get(1)));
            split.setResizeWeight(0.5);
            panel.add(split, BorderLayout.CENTER);
        }
        panel.revalidate();
    }

    public <T> void putContextHints(Key<T> key, T value) {
        if (key == DiffUserDataKeysEx.BOTTOM_PANEL && value instanceof JComponent) {
            panel.add((JComponent) value, BorderLayout.SOUTH);
        }
    }

    public JComponent getComponent() {
        return panel;
    }

    /** A side is a viewer over the side's text; its data context gives it as the current editor, with its content. */
    private static JComponent side(DiffContent content) {
        String text = content instanceof DiffContentFactory.FileContent ? ((DiffContentFactory.FileContent) content).getText() : "";
        Editor editor = EditorFactory.getInstance().createViewer(EditorFactory.getInstance().createDocument(text));
        ((EditorEx) editor).setContextMenuGroupId("Diff.EditorPopupMenu");
        DataManager.registerDataProvider(editor.getComponent(), dataId -> DiffDataKeys.CURRENT_EDITOR.is(dataId) ? editor
                : DiffDataKeys.CURRENT_CONTENT.is(dataId) && content instanceof DocumentContent ? content : null);
        return editor.getComponent();
    }
}
