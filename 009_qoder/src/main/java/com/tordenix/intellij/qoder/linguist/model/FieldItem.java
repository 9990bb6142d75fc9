package com.tordenix.intellij.qoder.linguist.model;

import com.tordenix.intellij.qoder.linguist.enums.AvailableItemTypeEnum;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A field that may be read at the caret: its name and type.
 */
@Data
@AllArgsConstructor
public class FieldItem implements ItemBase {
    private String name;
    private String type;
    private String origin;
    private int priority;

    @Override
    public String getItemType() {
        return AvailableItemTypeEnum.FIELD.name();
    }
}
