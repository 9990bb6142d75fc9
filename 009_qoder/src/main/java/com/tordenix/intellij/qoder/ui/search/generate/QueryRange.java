/*
 * Plain start and end offset pair; Lombok generates its constructors, builder, accessors, equals
 * and hashCode.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class QueryRange {
    private int startOffset;
    private int endOffset;

}
