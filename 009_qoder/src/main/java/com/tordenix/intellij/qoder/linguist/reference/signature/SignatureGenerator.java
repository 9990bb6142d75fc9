/*
 * Contract for turning a PSI element into a signature string.
 */
package com.tordenix.intellij.qoder.linguist.reference.signature;

import com.intellij.psi.PsiElement;

public interface SignatureGenerator {
    String generateSignature(PsiElement element);
}
