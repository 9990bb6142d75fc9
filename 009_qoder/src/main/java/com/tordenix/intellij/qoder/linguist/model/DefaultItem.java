/*
 * Stands for an empty suggestion list. Its name is empty, DEFAULT serves as both item type and
 * origin, and its priority is a fixed 999.
 */
package com.tordenix.intellij.qoder.linguist.model;

import com.tordenix.intellij.qoder.linguist.enums.AvailableItemTypeEnum;

/**
 * The placeholder of a list that found nothing to suggest.
 */
public class DefaultItem implements ItemBase {
    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getItemType() {
        return AvailableItemTypeEnum.DEFAULT.name();
    }

    @Override
    public String getOrigin() {
        return AvailableItemTypeEnum.DEFAULT.name();
    }

    @Override
    public int getPriority() {
        return 999;
    }
}
