/*
 * Reports whether starting a sign-in succeeded, the login URL and an error message; success is a
 * nullable Boolean.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LoginStartResult {
    private Boolean success;
    private String loginUrl;
    private String errorMessage;
}
