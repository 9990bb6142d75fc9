package com.tordenix.intellij.qoder.ui.ineditordiff;

import com.tordenix.intellij.qoder.ui.search.topic.DiffOperationNotifier;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows proposed code in the editor as a diff against the text it replaces (the whole file, or
 * the lines from startLine on): each changed block is a change the user accepts or rejects, and
 * with buttons a bar accepts or rejects them all. One renderer per editor, kept on the editor.
 */
public class InEditorDiffRenderer implements Disposable, InlineDiffSingleChangeComponent.InlineDiffChangeCallback {
    public static final Key<InEditorDiffRenderer> INLINE_DIFF_RENDERER_KEY = Key.create("qoder.inline.diff.renderer");

    private final Editor editor;

    private final Project project;

    private final FileType fileType;

    private final int startLine;

    private final String originalText;

    private final String requestId;

    private final String sessionId;

    private final String source;

    private final List<InlineDiffSingleChangeComponent> changes = new CopyOnWriteArrayList<>();

    private InlineDiffsActionTab actionTab;

    private final AtomicBoolean disposed = new AtomicBoolean(false);

    private InEditorDiffRenderer(Editor editor, Project project, FileType fileType, int startLine, String originalText,
                                 String requestId, String sessionId, Object owner) {
        this.editor = editor;
        this.project = project;
        this.fileType = fileType;
        this.startLine = startLine;
        this.originalText = originalText == null ? "" : originalText;
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.source = owner == null ? "chat" : "inline_chat";
    }

    /**
     * A renderer for the editor, replacing (and clearing) the one it had.
     */
    public static InEditorDiffRenderer create(Editor editor, Project project, FileType fileType, int startLine,
                                              String originalText, String requestId, String sessionId, Object owner) {
        InEditorDiffRenderer previous = editor.getUserData(INLINE_DIFF_RENDERER_KEY);
        if (previous != null) {
            previous.dispose();
        }
        InEditorDiffRenderer renderer = new InEditorDiffRenderer(editor, project, fileType, startLine, originalText,
                requestId, sessionId, owner);
        editor.putUserData(INLINE_DIFF_RENDERER_KEY, renderer);
        return renderer;
    }

    public void renderInlineDiffs(String newText) {
        render(newText, true);
    }

    /**
     * Shows the changes from the original text to the new text; withButtons adds the bar that
     * accepts or rejects all of them.
     */
    public void render(String newText, boolean withButtons) {
        clearChanges();
        List<InlineDiffLineFragment> fragments = computeFragments(originalText, newText == null ? "" : newText, startLine);
        for (int i = 0; i < fragments.size(); i++) {
            changes.add(new InlineDiffSingleChangeComponent(editor, project, requestId, sessionId, newText, fragments.get(i),
                    fragments.size(), i + 1, fileType, this, source));
        }
        changes.forEach(change -> change.ready(changes));
        if (!changes.isEmpty()) {
            changes.get(0).showActionPanel();
            if (withButtons && actionTab == null) {
                actionTab = new InlineDiffsActionTab(editor, this);
            }
        }
    }

    /**
     * The changed blocks of lines between the two texts; side 1 counts lines of the editor's
     * document (from startLine), side 2 lines of the new text.
     */
    static List<InlineDiffLineFragment> computeFragments(String oldText, String newText, int startLine) {
        DiffAlgorithmResult result = new PrefixDiffingAlgorithm()
                .compute(new LinesSequence(oldText.split("\n", -1)), new LinesSequence(newText.split("\n", -1)), InfiniteTimeout.instance);
        List<InlineDiffLineFragment> fragments = new ArrayList<>();
        for (SequenceDiff diff : result.getDiffs()) {
            fragments.add(new InlineDiffLineFragment(startLine + diff.getRange1().getStart(), startLine + diff.getRange1().getEndExclusive(),
                    diff.getRange2().getStart(), diff.getRange2().getEndExclusive()));
        }
        return fragments;
    }

    public void acceptAll() {
        // From the bottom up, so the lines of the changes still to apply do not move.
        List<InlineDiffSingleChangeComponent> pending = new ArrayList<>(changes);
        for (int i = pending.size() - 1; i >= 0; i--) {
            pending.get(i).accept(false);
        }
        changes.clear();
        dispose();
    }

    public void rejectAll() {
        for (InlineDiffSingleChangeComponent change : changes) {
            change.reject(false);
        }
        changes.clear();
        dispose();
    }

    public void acceptCurrentShowDiff() {
        InlineDiffSingleChangeComponent current = currentShown();
        if (current != null) {
            current.accept(true);
        }
    }

    public void rejectCurrentShowDiff() {
        InlineDiffSingleChangeComponent current = currentShown();
        if (current != null) {
            current.reject(true);
        }
    }

    private InlineDiffSingleChangeComponent currentShown() {
        for (InlineDiffSingleChangeComponent change : changes) {
            if (change.isShowActionPanel()) {
                return change;
            }
        }
        return changes.isEmpty() ? null : changes.get(0);
    }

    @Override
    public void onAccept(InlineDiffSingleChangeComponent change) {
        // The accepted block now has its new line count: the changes below it move by the
        // difference.
        InlineDiffLineFragment done = change.getChange();
        int delta = (done.getEndLine2() - done.getStartLine2()) - (done.getEndLine1() - done.getStartLine1());
        for (InlineDiffSingleChangeComponent other : changes) {
            if (other != change && other.getChange().getStartLine1() >= done.getEndLine1()) {
                other.getChange().shift(delta);
            }
        }
        resolved(change);
    }

    @Override
    public void onReject(InlineDiffSingleChangeComponent change) {
        resolved(change);
    }

    private void resolved(InlineDiffSingleChangeComponent change) {
        changes.remove(change);
        project.getMessageBus().syncPublisher(DiffOperationNotifier.DIFF_OPERATION_NOTIFICATION).operate(change);
        if (changes.isEmpty()) {
            dispose();
        } else {
            changes.get(0).showActionPanel();
        }
    }

    /**
     * Shows the action bar of the change the mouse is over, hiding the others.
     */
    public static void showDiffBlockWhenMouseMove(Point mousePosition, List<InlineDiffSingleChangeComponent> allDiffComponents, Editor editor) {
        InlineDiffSingleChangeComponent target = null;
        for (int i = 0; i < allDiffComponents.size(); i++) {
            InlineDiffSingleChangeComponent change = allDiffComponents.get(i);
            int lastBottom = i == 0 ? 0 : bottom(allDiffComponents.get(i - 1));
            int nextTop = i == allDiffComponents.size() - 1 ? editor.getContentComponent().getHeight()
                    : allDiffComponents.get(i + 1).getTargetBounds().y;
            if (change.isPositionIn(lastBottom, nextTop, mousePosition)) {
                target = change;
                break;
            }
        }
        for (InlineDiffSingleChangeComponent change : allDiffComponents) {
            if (change == target) {
                change.showActionPanel();
            } else {
                change.hideActionPanel();
            }
        }
    }

    private static int bottom(InlineDiffSingleChangeComponent change) {
        return change.getTargetBounds().y + change.getTargetBounds().height;
    }

    /**
     * Lines were added (or, negative, removed) at changeLine outside the diff: the changes from
     * there on move with them.
     */
    public void adjustChangeLine(int changeLine, int addedLines) {
        for (InlineDiffSingleChangeComponent change : changes) {
            if (change.getChange().getStartLine1() >= changeLine) {
                change.getChange().shift(addedLines);
            }
        }
    }

    /**
     * Whether changes are still waiting to be accepted or rejected.
     */
    public boolean hasChanges() {
        return !changes.isEmpty();
    }

    public boolean isDisposed() {
        return disposed.get();
    }

    /**
     * Takes every change off the editor without applying it.
     */
    public void clear() {
        dispose();
    }

    private void clearChanges() {
        changes.forEach(InlineDiffSingleChangeComponent::dispose);
        changes.clear();
    }

    @Override
    public void dispose() {
        if (!disposed.compareAndSet(false, true)) {
            return;
        }
        ApplicationManager.getApplication().invokeLater(() -> {
            clearChanges();
            if (actionTab != null) {
                actionTab.dispose();
                actionTab = null;
            }
        });
        if (editor.getUserData(INLINE_DIFF_RENDERER_KEY) == this) {
            editor.putUserData(INLINE_DIFF_RENDERER_KEY, null);
        }
    }

    /**
     * A changed block of lines whose side 1 (document) lines move as changes above it are applied.
     */
    public static class InlineDiffLineFragment implements LineFragment {
        private int startLine1;

        private int endLine1;

        private final int startLine2;

        private final int endLine2;

        public InlineDiffLineFragment(int startLine1, int endLine1, int startLine2, int endLine2) {
            this.startLine1 = startLine1;
            this.endLine1 = endLine1;
            this.startLine2 = startLine2;
            this.endLine2 = endLine2;
        }

        void shift(int lines) {
            startLine1 += lines;
            endLine1 += lines;
        }

        @Override
        public int getStartLine1() {
            return startLine1;
        }

        @Override
        public int getEndLine1() {
            return endLine1;
        }

        @Override
        public int getStartLine2() {
            return startLine2;
        }

        @Override
        public int getEndLine2() {
            return endLine2;
        }

        @Override
        public List<DiffFragment> getInnerFragments() {
            return null;
        }

        @Override
        public int getStartOffset1() {
            return -1;
        }

        @Override
        public int getEndOffset1() {
            return -1;
        }

        @Override
        public int getStartOffset2() {
            return -1;
        }

        @Override
        public int getEndOffset2() {
            return -1;
        }
    }
}
