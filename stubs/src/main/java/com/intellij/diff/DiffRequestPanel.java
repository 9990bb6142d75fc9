// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.tools.util.DiffDataKeys;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.ui.PopupHandler;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * A diff in a panel: the two sides' texts next to each other, and an optional bottom panel. Its data context gives the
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

    private static JComponent side(DiffContent content) {
        String text = content instanceof DiffContentFactory.FileContent ? ((DiffContentFactory.FileContent) content).getText() : "";
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        ActionGroup popup = (ActionGroup) ActionManager.getInstance().getAction("Diff.EditorPopupMenu");
        if (popup != null) PopupHandler.installPopupHandler(area, popup, ActionPlaces.EDITOR_POPUP, ActionManager.getInstance());
        return new JScrollPane(area);
    }
}
