package com.tordenix.intellij.qoder.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How much text a source added: characters and lines.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseTextChangeSourceMetric {

    private long addedChars;

    private long addedLines;
}
