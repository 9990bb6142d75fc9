package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchValue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class SearchUtil {


    /**
     * Extract key set of element that is not NLP Type
     *
     * @param searchValues Search values that is set
     * @return a set with key word for calling OpenAPI
     */
    public static Set<SearchValue> getSearchAPIKeyword(List<SearchValue> searchValues) {

        // Keeps every non-NLP value; duplicates collapse according to SearchValue equality.
        return searchValues.stream().filter(s -> !SearchValueTypeEnum.NLP.getType().equals(s.getType())).collect(Collectors.toSet());
    }


    /**
     * Extract niceName of element that is NLP Type
     *
     * @param searchValues Search values that is set
     * @return a string with blank split
     */
    public static String getSearchNLPKeyword(List<SearchValue> searchValues) {
        // NLP nice names are joined by single spaces; with no NLP values the result is "".
        List<SearchValue> nlpList = searchValues.stream().filter(s -> SearchValueTypeEnum.NLP.getType().equals(s.getType())).collect(Collectors.toList());
        StringBuilder queryBuffer = new StringBuilder();
        for (SearchValue sv : nlpList) {
            queryBuffer.append(sv.getNiceName()).append(' ');
        }
        return queryBuffer.toString().trim();
    }

}
