/*
 * Uses the element's whole source text as its signature.
 */
package com.tordenix.intellij.qoder.linguist.reference.signature;

import com.intellij.psi.PsiElement;

public class DefaultSignatureGenerator implements SignatureGenerator {
    @Override
    public String generateSignature(PsiElement element) {
        return element.getText();
    }
}
