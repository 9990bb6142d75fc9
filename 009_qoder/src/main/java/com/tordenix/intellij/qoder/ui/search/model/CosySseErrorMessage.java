package com.tordenix.intellij.qoder.ui.search.model;

import lombok.Data;

/**
 * The error the server streams when an answer fails: a code and its message.
 */
@Data
public class CosySseErrorMessage {

    private String code;

    private String message;
}
