/*
 * Plain line and character pair; Lombok generates accessors, equals, hashCode, toString and both
 * the no-argument and all-argument constructors.
 */
package com.tordenix.intellij.qoder.tool.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProblemPosition {

    private int line;

    private int character;
}
