package com.tordenix.intellij.qoder.linguist.model;

import com.tordenix.intellij.qoder.linguist.enums.AvailableItemTypeEnum;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A class that may stand at the caret: its short and fully qualified name.
 */
@Data
@AllArgsConstructor
public class ClassItem implements ItemBase {
    private String name;
    private String fullName;
    private String origin;
    private int priority;

    @Override
    public String getItemType() {
        return AvailableItemTypeEnum.CLASS.name();
    }
}
