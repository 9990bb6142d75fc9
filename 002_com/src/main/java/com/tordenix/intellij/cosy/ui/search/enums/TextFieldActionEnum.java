/*
 * Pairs the search and generate text-field actions with fixed lowercase names, returned by
 * getName.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

public enum TextFieldActionEnum {
  SEARCH_ACTION("search"),
  GENERATE_ACTION("generate");

  String name;

  TextFieldActionEnum(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

}
