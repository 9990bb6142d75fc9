/*
 * Declares one JSON-RPC request, "system/reportDiagnosisLog", which sends a diagnosis-log
 * parameter object and returns a future ReportDiagnosisLogResult.
 */
package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.chat.model.ReportDiagnosisLogParam;
import com.tordenix.intellij.qoder.chat.model.result.ReportDiagnosisLogResult;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * system server
 */
@JsonSegment("system")
public interface SystemService {

    /**
     * reportDiagnosisLog
     */
    @JsonRequest
    default CompletableFuture<ReportDiagnosisLogResult> reportDiagnosisLog(ReportDiagnosisLogParam param) {
        // The default throws UnsupportedOperationException instead of returning a future, unless
        // an implementation overrides it.
        throw new UnsupportedOperationException();
    }

}
