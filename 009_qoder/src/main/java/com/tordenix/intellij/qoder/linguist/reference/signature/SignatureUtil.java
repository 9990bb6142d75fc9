/*
 * Builds a signature for an element with the generator registered for its lowercased language ID.
 * Any unregistered language uses the default generator, which returns the element's text.
 */
package com.tordenix.intellij.qoder.linguist.reference.signature;

import com.tordenix.intellij.qoder.linguist.reference.LazyLoader;
import com.intellij.psi.PsiElement;

import java.util.Map;

public class SignatureUtil {
    private static final Map<String, LazyLoader<SignatureGenerator>> SIGNATURE_GENERATORS = Map.of(
            "default", new LazyLoader<>(() -> new DefaultSignatureGenerator()),
            "java", new LazyLoader<>(() -> new JavaSignatureGenerator())
    );

    public static String generateSignature(PsiElement element) {
        String languageId = element.getLanguage().getID().toLowerCase();
        // The fallback is taken only for a missing key, so each call always has a generator.
        SignatureGenerator signatureGenerator = SIGNATURE_GENERATORS.getOrDefault(languageId, SIGNATURE_GENERATORS.get("default")).get();
        return signatureGenerator.generateSignature(element);
    }
}
