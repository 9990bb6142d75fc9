package com.tordenix.intellij.qoder.linguist.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Two classes by name, asked whether the child inherits from the parent.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClassPair {
    private String child;
    private String parent;
}
