package com.tordenix.intellij.qoder.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * How much text a source added: characters and lines.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
public class BaseTextChangeSourceMetric {

    private long addedChars;

    private long addedLines;
}
