/*
 * Gives PSI files whose name ends with the lowercase suffix .amd the grey robot icon. Returning
 * null for anything else leaves the choice of icon to other providers.
 */
package com.tordenix.intellij.cosy.editor.amd

import com.intellij.ide.IconProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import icons.CommonIcons
import javax.swing.Icon

class AmdFileIconProvider : IconProvider() {
    override fun getIcon(element: PsiElement, flags: Int): Icon? {
        if (element is PsiFile) {
            if (element.name.endsWith(".amd")) {
                return CommonIcons.robotGrey16Icon
            }
        }
        return null
    }
}
