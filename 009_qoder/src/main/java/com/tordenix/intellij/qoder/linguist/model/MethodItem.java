package com.tordenix.intellij.qoder.linguist.model;

import com.tordenix.intellij.qoder.linguist.enums.AvailableItemTypeEnum;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A method that may be called at the caret: its name, parameter types and return type.
 */
@Data
@AllArgsConstructor
public class MethodItem implements ItemBase {
    private String name;
    private List<String> paramTypes;
    private String returnType;
    private String origin;
    private int priority;

    @Override
    public String getItemType() {
        return AvailableItemTypeEnum.METHOD.name();
    }
}
