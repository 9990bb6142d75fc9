/*
 * Plain Lombok data holder for three source strings, set through an all-arguments constructor.
 */
package com.tordenix.intellij.qoder.ui.search.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Source {
    private String sourceEn;

    private String sourceCn;

    private String sourceIdx;
}
