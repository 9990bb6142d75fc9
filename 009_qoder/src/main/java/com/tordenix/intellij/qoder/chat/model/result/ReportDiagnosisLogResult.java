package com.tordenix.intellij.qoder.chat.model.result;

import lombok.Data;

/**
 * Answer to an issue report: the id under which the diagnosis logs were filed.
 */
@Data
public class ReportDiagnosisLogResult {
    private DiagnosisResult result;

    @Data
    public static class DiagnosisResult {
        private String feedbackId;
    }
}
