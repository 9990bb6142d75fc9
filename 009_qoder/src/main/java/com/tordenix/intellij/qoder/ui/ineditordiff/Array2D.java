package com.tordenix.intellij.qoder.ui.ineditordiff;

/**
 * A rows x cols table; cells are null until set.
 */
public class Array2D<T> {

    private final Object[][] data;

    public Array2D(int rows, int cols) {
        this.data = new Object[rows][cols];
    }

    @SuppressWarnings("unchecked")
    public T get(int row, int col) {
        return (T) data[row][col];
    }

    public void set(int row, int col, T value) {
        data[row][col] = value;
    }
}
