/*
 * Fixed rows-by-cols grid whose cells start as null; get and set index by row, then column.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

class Array2D<T>(rows: Int, cols: Int) {
    private val data: Array<Array<Any?>> = Array(rows) { arrayOfNulls<Any>(cols) }

    operator fun get(row: Int, col: Int): T? {
        return data[row][col] as T
    }

    operator fun set(row: Int, col: Int, value: T) {
        data[row][col] = value
    }
}
