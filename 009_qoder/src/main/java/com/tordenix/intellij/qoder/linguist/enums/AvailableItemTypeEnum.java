/*
 * Four item categories: class, method, field and a default fallback.
 */
package com.tordenix.intellij.qoder.linguist.enums;

public enum AvailableItemTypeEnum {

  CLASS,
  METHOD,
  FIELD,
  DEFAULT;
}
