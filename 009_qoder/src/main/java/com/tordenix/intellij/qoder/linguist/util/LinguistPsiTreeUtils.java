/*
 * PSI tree helpers: finding the lowest common ancestor of two elements from their parent chains,
 * stepping from an element to the nearest sibling that is neither whitespace nor an error, with a
 * check against allowed text ranges, and testing whether an offset falls in a sorted list of
 * ranges. A debug helper logs a tree with one indent per depth level.
 */
package com.tordenix.intellij.qoder.linguist.util;

import com.tordenix.intellij.qoder.linguist.enums.PsiDirection;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

public class LinguistPsiTreeUtils {
    private static final Logger log = Logger.getInstance(LinguistPsiTreeUtils.class);
    /**
     * Returns root when root is null or equals either endpoint. The parent chains are then
     * compared from their topmost ends, and the last equal pair is the answer. For a→B→F and
     * c→B→F, F and B match but a and c differ, so B is returned. Root itself is returned only when
     * the two chains share no top element.
     */
    public static PsiElement findLowestCommonAncestor(PsiElement root, PsiElement leftMost, PsiElement rightMost) {
        if (root == null || root.equals(leftMost) || root.equals(rightMost)) {
            return root;
        }
        ArrayList<PsiElement> parentA = getParents(leftMost);
        ArrayList<PsiElement> parentB = getParents(rightMost);
        int leftSize = parentA.size() - 1;
        int rightSize = parentB.size() - 1;
        PsiElement result = root;
        while (leftSize >= 0 && rightSize >= 0 && parentA.get(leftSize).equals(parentB.get(rightSize))) {
            result = parentA.get(leftSize);
            leftSize--;
            rightSize--;
        }
        return result;
    }

    /**
     * The list starts with the node itself and ends with its topmost ancestor, which is why the
     * comparison above indexes from the end.
     */
    private static ArrayList<PsiElement> getParents(PsiElement node) {
        ArrayList<PsiElement> list = new ArrayList<>();
        while (node != null) {
            list.add(node);
            node = node.getParent();
        }
        return list;
    }

    /**
     * Skips whitespace and error siblings toward the given direction. If the element reached does
     * not lie fully inside the valid ranges, it descends to the deepest last leaf for LEFT or the
     * deepest first leaf for RIGHT. Any other direction returns the element unchanged. A sibling
     * that is not skipped must exist, because the range check reads the element's text range.
     */
    public static PsiElement findClosestNonWhitespaceElement(PsiElement psiElement, PsiDirection psiDirection, List<TextRange> validRange) {
        if (PsiDirection.LEFT.equals(psiDirection)) {
            while (psiElement != null && needSkip(psiElement)) {
                psiElement = psiElement.getPrevSibling();
            }
            if (!isInsideValidRange(psiElement, validRange)) {
                psiElement = PsiTreeUtil.getDeepestLast(psiElement);
            }
        } else if (PsiDirection.RIGHT.equals(psiDirection)) {
            while (psiElement != null && needSkip(psiElement)) {
                psiElement = psiElement.getNextSibling();
            }
            if (!isInsideValidRange(psiElement, validRange)) {
                psiElement = PsiTreeUtil.getDeepestFirst(psiElement);
            }
        }
        return psiElement;
    }

    private static boolean needSkip(PsiElement psiElement) {
        if (psiElement instanceof PsiWhiteSpace
                || psiElement instanceof PsiErrorElement) {
            return true;
        }
        return false;
    }

    /**
     * Both the start and the end offset must fall inside the range list, and each may lie in a
     * different range.
     */
    private static boolean isInsideValidRange(PsiElement psiElement, List<TextRange> validRange) {
        TextRange range = psiElement.getTextRange();
        boolean isStartValid = rangesContain(validRange, range.getStartOffset());
        boolean isEndValid = rangesContain(validRange, range.getEndOffset());
        return isStartValid && isEndValid;
    }

    /**
     * Expects the ranges in ascending order. An empty list gives endIndex -1 and so returns false.
     */
    public static boolean rangesContain(List<? extends TextRange> rangeList, int offset) {
        return rangesContain(rangeList, 0, rangeList.size() - 1, offset);
    }

    // Binary search over the ranges between startIndex and endIndex
    static boolean rangesContain(List<? extends TextRange> ranges, int startIndex, int endIndex, int offset) {
        if (endIndex < startIndex || ranges.size() <= startIndex || ranges.size() <= endIndex) {
            return false;
        }
        int startOffset = ranges.get(startIndex).getStartOffset();
        int endOffset = ranges.get(endIndex).getEndOffset();
        // End offsets count as inside. With ranges [0,5] and [10,15], offset 5 is found in the
        // left half, while offset 7 passes the outer bounds but fails both halves.
        if (offset < startOffset || offset > endOffset) {
            return false;
        }
        if (startIndex == endIndex) {
            //  this will always return true
            return true;
        }

        // When the span bounds hold, both halves are tried, since the offset may sit in a gap
        // between ranges.
        int midIndex = (endIndex + startIndex) / 2;
        return rangesContain(ranges, startIndex, midIndex, offset) || rangesContain(ranges, midIndex + 1, endIndex, offset);
    }

    public static void prettyPrintPsiTree(PsiElement root) {
        // Holds the project's monitor while printing, so concurrent dumps for the same project do
        // not interleave their log lines.
        synchronized (root.getProject()) {
            printHelper(root, "\t");
        }
    }

    private static void printHelper(PsiElement root, String start) {
        if (root == null) {
            return;
        }
        // Removing the last tab and adding the branch marker indents each node one tab deeper than
        // its parent; the root, called with a single tab, gets no indent.
        String mid = start.substring(0, start.lastIndexOf("\t")) + "└---";
        log.debug(mid + root.getClass() + "(" + root.getText() + ")");
        if (root.getChildren() == null) {
            return;
        }
        for (PsiElement node : root.getChildren()) {
            printHelper(node, start + "\t");
        }
    }
}
