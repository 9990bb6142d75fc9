/*
 * Turns an IntelliJ PSI subtree into a serializable tree of CosyPsiElement wrappers and stores the
 * result in the Cosy PSI tree cache under the caller's key. convertToCosyPsiElement walks the tree
 * breadth first. For every node, guessCosyPsiElement picks a wrapper type from SUPPORT_CLASS_ENUMS
 * and lets that wrapper parse the PSI node. The class holds no state of its own; the only shared
 * state it touches is the cache written once the whole tree is built.
 */
package com.tordenix.intellij.qoder.linguist.psi.core;

import com.tordenix.intellij.qoder.linguist.enums.PsiElementClassEnum;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyDefaultPsiElement;
import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiElement;
import com.tordenix.intellij.qoder.shared.cache.CacheManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.serviceContainer.AlreadyDisposedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class CosyPsiManager {
    private static final Logger log = Logger.getInstance(CosyPsiManager.class);

    // important !!!  the ptype which is not in this list will be converted to Default ptype, so the actual information will be lost
    private static final List<PsiElementClassEnum> SUPPORT_CLASS_ENUMS = Arrays.asList(
            PsiElementClassEnum.PSI_JAVA_CODE_REFERENCE_ELEMENT,
            PsiElementClassEnum.PSI_LITERAL_EXPRESSION,
            PsiElementClassEnum.PSI_METHOD_CALL_EXPRESSION,
            PsiElementClassEnum.PSI_LOCAL_VARIABLE,
            PsiElementClassEnum.PSI_EXPRESSION_LIST,
            PsiElementClassEnum.PSI_ERROR_ELEMENT,
            PsiElementClassEnum.PSI_NEW_EXPRESSION,
            PsiElementClassEnum.PSI_IDENTIFIER,
            PsiElementClassEnum.PSI_KEYWORD,
            PsiElementClassEnum.PSI_WHITE_SPACE,
            PsiElementClassEnum.PSI_TYPE_ELEMENT,
            PsiElementClassEnum.PSI_JAVA_TOKEN,
            PsiElementClassEnum.PSI_ASSIGNMENT_EXPRESSION,
            PsiElementClassEnum.PSI_DEFAULT
    );

    /**
     * PsiElement to CosyPsiElement
     *
     * @param psiElement psiElement
     * @return CosyPsiElement
     */
    public static CosyPsiElement convertToCosyPsiElement(PsiElement psiElement, String cacheKey) {
        try {
            // convert psiElements to CosyPsiElements by BFS.
            Queue<Pair<PsiElement, CosyPsiElement>> queue = new LinkedList<>();
            // The root is always wrapped and kept, even when it would be skipped as a child; its
            // children are filled in when it is dequeued.
            CosyPsiElement cosyPsiElement = guessCosyPsiElement(psiElement);
            Pair<PsiElement, CosyPsiElement> pair = new MutablePair<>(psiElement, cosyPsiElement);
            pair.getRight().setText(psiElement.getText());
            queue.add(pair);
            // Each queue entry pairs a PSI node with its wrapper, so the loop can read the PSI
            // children and attach their wrappers to the matching parent.
            while (!queue.isEmpty()) {
                Pair<PsiElement, CosyPsiElement> node = queue.poll();
                PsiElement[] children = node.getLeft().getChildren();
                List<CosyPsiElement> cosyChildrenList = new ArrayList<>(children.length);
                for (PsiElement currentPsiElement : children) {
                    // Leaf children that only got a CosyDefaultPsiElement carry nothing useful and
                    // are dropped; a default wrapper that has children is kept, so its subtree is
                    // still walked.
                    CosyPsiElement currentCosyPsiElement = guessCosyPsiElement(currentPsiElement);
                    // evaluate whether this node should be skipped
                    if (currentCosyPsiElement instanceof CosyDefaultPsiElement && currentPsiElement.getChildren().length == 0) {
                        continue;
                    }
                    currentCosyPsiElement.setText(currentPsiElement.getText());
                    // Placeholder sized to the PSI child count; it is replaced by the filtered
                    // list when this wrapper is dequeued, so the final array may be shorter.
                    currentCosyPsiElement.setChildren(new CosyPsiElement[currentPsiElement.getChildren().length]);
                    cosyChildrenList.add(currentCosyPsiElement);
                    queue.offer(new MutablePair<>(currentPsiElement, currentCosyPsiElement));
                }
                // The parent ends up with only the kept wrappers, in PSI order; a node with no
                // kept children gets an empty array, not null.
                node.getRight().setChildren(cosyChildrenList.toArray(new CosyPsiElement[0]));
            }
            // Reached only after the whole tree is built; an AlreadyDisposedException skips the
            // cache write and the method returns null.
            CacheManager.getCosyPsiTreeCache().set(cacheKey, cosyPsiElement);
            return pair.getRight();
        } catch (AlreadyDisposedException ex) {
            log.warn(String.format("Convert psi element encountered AlreadyDisposedException. %s", ex.getMessage()));
        }
        return null;
    }

    public static CosyPsiElement guessCosyPsiElement(PsiElement psiElement) {
        System.currentTimeMillis();
        // Enum order decides the wrapper: the first entry whose accept matches wins, and
        // PSI_DEFAULT sits last so the specific types are tried first.
        for (PsiElementClassEnum c : SUPPORT_CLASS_ENUMS) {
            if (c.accept(psiElement)) {
                CosyPsiElement cosyPsiElement = c.getInstance();
                cosyPsiElement.parse(psiElement);
                return cosyPsiElement;
            }
        }
        // Reached only when no listed entry accepts the element; this wrapper gets no parse call.
        return new CosyDefaultPsiElement();
    }

}
