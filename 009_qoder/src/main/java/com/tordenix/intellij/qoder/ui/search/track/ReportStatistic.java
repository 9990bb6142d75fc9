package com.tordenix.intellij.qoder.ui.search.track;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A usage event sent to the language server: how long it took, which results were shown and
 * which was taken.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportStatistic {
    private long cost;

    private String eventType;

    private String requestId;

    private int resultNumber;

    private int acceptRank;

    private int pageNumber;

    private String actionType;
}
