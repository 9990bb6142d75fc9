/*
 * Exposes a sequence's length and its string element at an index.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

/**
 * 序列接口，用于表示文本行序列
 */
public interface ISequence {
    int length();
    String getElement(int index);
}
