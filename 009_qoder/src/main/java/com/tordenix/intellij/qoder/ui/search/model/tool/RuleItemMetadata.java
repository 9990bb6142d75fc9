/*
 * Serializable Lombok value holder for rule metadata: four strings with generated accessors,
 * equals, hashCode, toString, a builder, and no-argument and all-argument constructors.
 */
package com.tordenix.intellij.qoder.ui.search.model.tool;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuleItemMetadata implements Serializable {
    private static final long serialVersionUID = 709851717951164955L;

    private String trigger;
    private String globs;
    private String description;
    private String filePath;
}
