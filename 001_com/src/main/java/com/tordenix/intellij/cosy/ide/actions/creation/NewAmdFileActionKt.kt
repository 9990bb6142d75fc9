/*
 * Returns the directory's direct child with exactly this name, or null; the dialog uses it to
 * detect name clashes.
 */
@file:JvmName("NewAmdFileActionKt")

package com.tordenix.intellij.cosy.ide.actions.creation

import com.intellij.openapi.vfs.VirtualFile

fun isAmdFileExist(targetDir: VirtualFile, fileName: String): VirtualFile? {
    return targetDir.findChild(fileName)
}
