/*
 * Two walking directions, left and right, across neighbouring PSI elements.
 */
package com.tordenix.intellij.qoder.linguist.enums;

public enum PsiDirection {
  LEFT,
  RIGHT
}
