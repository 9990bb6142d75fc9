/*
 * Read-only view of a named item with type, origin and priority.
 */
package com.tordenix.intellij.qoder.linguist.model;

public interface ItemBase {

  String getName();

  String getItemType();

  String getOrigin();

  int getPriority();
}
