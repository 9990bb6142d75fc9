package com.tordenix.intellij.qoder.core.lsp.model.params;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * The language server's answer to an image upload, pushed when the upload ends. The static
 * accessors take a possibly null result.
 */
@Data
public class UploadImageCallBackResult {
    private String requestId;

    private Boolean success;

    private String imageUrl;

    private String errorMessage;

    public static String getRequestId(UploadImageCallBackResult result) {
        return result == null ? null : result.requestId;
    }

    /**
     * True only for a successful upload that gave an image url.
     */
    public static boolean checkSuccess(UploadImageCallBackResult result) {
        return result != null && Boolean.TRUE.equals(result.success) && StringUtils.isNotBlank(result.imageUrl);
    }

    public static String getImageUrl(UploadImageCallBackResult result) {
        return result == null ? null : result.imageUrl;
    }
}
