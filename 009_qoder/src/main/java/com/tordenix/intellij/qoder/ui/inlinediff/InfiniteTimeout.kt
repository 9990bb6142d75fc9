/*
 * Timeout that never expires: isValid always returns true, shared through instance.
 */
package com.tordenix.intellij.qoder.ui.inlinediff

class InfiniteTimeout : ITimeout {
    override fun isValid(): Boolean {
        return true
    }

    companion object {
        val instance: InfiniteTimeout = InfiniteTimeout()
    }
}
