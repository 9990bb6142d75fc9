/*
 * Orders completion lookup entries for the popup: an entry wrapping a CosyCompletionItem weighs
 * its own index, while single-token completion texts and entries of any other type get
 * Integer.MAX_VALUE and so sink below every indexed suggestion.
 */
package com.tordenix.intellij.qoder.completion;

import com.tordenix.intellij.qoder.completion.model.CosyCompletionItem;
import com.tordenix.intellij.qoder.util.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;

/**
 * 补全权重排序，单token的内容应该排到最下面
 */
public class CosyLookupElementWeigher extends LookupElementWeigher {

    public CosyLookupElementWeigher(){
        // The arguments are the weigher id, not negated (lower weights come first), and a flag
        // that the weight depends on the whole element.
        super("CosyLookupElementWeigher",false,true);
    }
    @Override
    public Integer weigh(LookupElement lookupElement) {
        if (lookupElement.getObject() instanceof CosyCompletionItem) {
            CosyCompletionItem item = (CosyCompletionItem) lookupElement.getObject();
            String completionText = CompletionUtil.getCompletionText(item.getOriginItem());
            if(CompletionUtil.isCompletionTextSingleToken(completionText)){
                // A one-token suggestion ties with foreign entries at the largest possible weight,
                // so index order no longer matters for it.
                return Integer.MAX_VALUE;
            }
            return ((CosyCompletionItem) lookupElement.getObject()).getIndex();
        }
        return Integer.MAX_VALUE;
    }
}
