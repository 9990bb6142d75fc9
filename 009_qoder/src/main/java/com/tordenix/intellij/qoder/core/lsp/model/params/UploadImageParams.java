/*
 * Mutable bean pairing an image URI with a request id; @Data adds accessors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.Data;

@Data
public class UploadImageParams {
    String imageUri;

    String requestId;
}
