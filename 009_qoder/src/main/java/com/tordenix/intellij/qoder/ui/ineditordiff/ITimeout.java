/*
 * Single-method interface whose boolean isValid check implementations define.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

public interface ITimeout {
    boolean isValid();
}
