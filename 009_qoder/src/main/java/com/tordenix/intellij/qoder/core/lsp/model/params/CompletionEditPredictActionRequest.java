/*
 * Reports the outcome of an edit-prediction action for a request: a success flag, a message and a
 * free-form Gson JSON object of extra data.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import com.google.gson.JsonObject;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CompletionEditPredictActionRequest {
    private String requestId;
    private Boolean success;
    private String message;
    private JsonObject data;
}
