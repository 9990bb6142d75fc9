/*
 * Holds the outcome of a login request: the address and values returned for the login flow, plus
 * an error code, message and success flag. Lombok generates accessors, equality, a builder and
 * both constructors.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import java.io.Serial;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class LoginResult implements Serializable {

    @Serial
    private static final long serialVersionUID = -5657036291466857837L;

    private String loginUrl;

    private String nonce;

    private String verifier;

    private String challenge;

    private String challengeMethod;

    private String errorCode;

    private String errorMsg;

    /**
     * Boxed Boolean, so the flag can be null when never set, and callers must not unbox it
     * blindly.
     */
    private Boolean success;
}
