/*
 * Exposes a list of lines as an ISequence, reading size and elements straight from the list.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

class LinesSequence : ISequence {
    var lines: List<String>


    constructor(lines: List<String>) {
        this.lines = lines
    }

    override fun length(): Int {
        return lines.size
    }

    override fun getElement(index: Int): String {
        return lines[index]
    }
}
