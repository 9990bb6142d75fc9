package com.tordenix.intellij.cosy.tool.model;

import com.tordenix.intellij.qoder.tool.model.ProblemPosition;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The span of a problem, from start to end; lines are 1-based.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProblemRange {
    private ProblemPosition start;
    private ProblemPosition end;
}
