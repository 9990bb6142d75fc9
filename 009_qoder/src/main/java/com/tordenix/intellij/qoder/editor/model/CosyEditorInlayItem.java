package com.tordenix.intellij.qoder.editor.model;

import com.tordenix.intellij.qoder.completion.model.CompletionRenderType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * One completion suggestion shown in an editor: its text, the offset it is drawn at, and the
 * chunks it is drawn in (the rest of the caret line inline, the lines below as a block).
 */
@Getter
public class CosyEditorInlayItem {
    private final InlayCompletionRequest request;

    private String content;

    @Setter
    private int editorOffset;

    @Setter
    private boolean accepted;

    private List<EditorInlayItemChunk> chunks = new ArrayList<>();

    public CosyEditorInlayItem(InlayCompletionRequest request, String content, int editorOffset) {
        this.request = request;
        this.editorOffset = editorOffset;
        setContent(content);
    }

    private void setContent(String content) {
        this.content = content == null ? "" : content;
        List<String> lines = getContentLines();
        chunks = new ArrayList<>();
        if (lines.isEmpty()) {
            return;
        }
        // Once a line was taken, what is left starts on the line below the caret.
        if (accepted) {
            chunks.add(new EditorInlayItemChunk(CompletionRenderType.Block, lines));
            return;
        }
        chunks.add(new EditorInlayItemChunk(CompletionRenderType.Inline, new ArrayList<>(lines.subList(0, 1))));
        if (lines.size() > 1) {
            chunks.add(new EditorInlayItemChunk(CompletionRenderType.Block, new ArrayList<>(lines.subList(1, lines.size()))));
        }
    }

    private List<String> getContentLines() {
        if (content.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(content.split("\n", -1)));
    }

    public int getTotalLineCount() {
        return getContentLines().size();
    }

    /**
     * The first lineCount lines joined, or null when the item has not that many lines.
     */
    public String getLines(int lineCount) {
        List<String> lines = getContentLines();
        if (lineCount <= 0 || lineCount > lines.size()) {
            return null;
        }
        return String.join("\n", lines.subList(0, lineCount));
    }

    /**
     * Takes the first line off the suggestion and returns it; the rest stays to be shown below.
     */
    public String refactorByAcceptLine() {
        List<String> lines = getContentLines();
        if (lines.isEmpty()) {
            return null;
        }
        String line = lines.remove(0);
        accepted = true;
        setContent(String.join("\n", lines));
        return line;
    }

    @Getter
    @AllArgsConstructor
    public static class EditorInlayItemChunk {
        private final CompletionRenderType type;

        private final List<String> completionLines;
    }
}
