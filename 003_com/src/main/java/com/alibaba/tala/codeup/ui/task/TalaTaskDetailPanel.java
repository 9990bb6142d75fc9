/*
 * Holds only an empty public class with no fields or methods.
 */
package com.alibaba.tala.codeup.ui.task;

public class TalaTaskDetailPanel {
}
