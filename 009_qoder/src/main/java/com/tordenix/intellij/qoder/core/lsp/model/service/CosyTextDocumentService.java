package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.InlineEditParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.WillChangeTextDocumentParams;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionItem;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;
import org.eclipse.lsp4j.services.TextDocumentService;

/**
 * The standard text document service plus the edits the plugin reports before they are saved and
 * its next-edit requests.
 */
@JsonSegment("textDocument")
public interface CosyTextDocumentService extends TextDocumentService {

    @JsonNotification
    void willChange(WillChangeTextDocumentParams params);

    @JsonRequest
    CompletableFuture<InlineEditResult> inlineEdit(InlineEditParams params);

    /**
     * Inline completion at a position; the server may also send the items back one by one
     * through the client's collectCompletionResult.
     */
    @JsonRequest
    CompletableFuture<List<CompletionItem>> inlayCompletion(CompletionParams params);
}
