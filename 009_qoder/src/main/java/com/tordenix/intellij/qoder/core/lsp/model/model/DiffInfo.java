/*
 * Holds boxed add, delete, addChars and delChars counts, each possibly null.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;

@Data
public class DiffInfo {
    private Integer add;
    private Integer delete;
    private Integer addChars;
    private Integer delChars;

    /**
     * Lombok skips generating these two getters because they are written out here.
     */
    public Integer getAdd() {
        return add;
    }

    public Integer getAddChars() {
        return addChars;
    }
}
