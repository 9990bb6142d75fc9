/*
 * Turns a RecommendResult from the language service into the models the search UI shows: code
 * snippet results, QA overview entries, QA content entries and input suggestions. parseSearchCode
 * and parseQAList also build a highlight list from the nice names of the chosen SearchValues, and
 * parseQAList adds the tokens of the query. Three of the four parsers return an empty list when
 * the result is null or has no recommendations. parseSuggestResult instead always returns at least
 * the typed text.
 */
package com.tordenix.intellij.qoder.search.util;

import com.tordenix.intellij.qoder.core.lsp.model.model.ApiCompletionSuggest;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocContentDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeDocOverviewDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.CodeSnippetDetail;
import com.tordenix.intellij.qoder.core.lsp.model.model.NlpCompletionSuggest;
import com.tordenix.intellij.qoder.core.lsp.model.model.RecommendResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.Recommendation;
import com.tordenix.intellij.qoder.core.lsp.model.model.SnippetApi;
import com.tordenix.intellij.qoder.search.enums.SearchValueTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchCodeResult;
import com.tordenix.intellij.qoder.search.result.SearchValue;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CosyServiceUtil {
    private static Logger logger = Logger.getInstance(CosyServiceUtil.class);

    /**
     * Builds one SearchCodeResult per recommendation, and every result shares the same
     * highlightWords list.
     */
    public static List<SearchCodeResult> parseSearchCode(RecommendResult recommendResult, Set<SearchValue> searchValueList) {
        List<SearchCodeResult> searchCodeResults = new ArrayList<>();
        if (recommendResult == null || CollectionUtils.isEmpty(recommendResult.getRecommendations())) {
            return Collections.emptyList();
        }
        List<String> highlightWords = new ArrayList<>();
        if (searchValueList != null) {
            for (SearchValue searchValue : searchValueList) {
                highlightWords.add(searchValue.getNiceName());
            }
        }

        List<Recommendation> recommendations = recommendResult.getRecommendations();
        for (Recommendation recommendation : recommendations) {
            CodeSnippetDetail codeSnippetDetail = recommendation.getItem().getCodeSnippetDetail();
            // Backslashes in the URL and doc title become forward slashes before they are used to
            // build the path.
            String url = codeSnippetDetail.getUrl().replace("\\", "/");
            String docTitle = codeSnippetDetail.getDocTitle().replace("\\", "/");
            String snippetCode = codeSnippetDetail.getSnippet();
            String license = codeSnippetDetail.getLicense();
            int likeCount = codeSnippetDetail.getLikes();
            String source = codeSnippetDetail.getSource();
            List<SnippetApi> apiList = codeSnippetDetail.getApiList();

            String repoName;
            String fileUrl;
            // StackOverflow sources, matched without regard to case, use the raw doc title as the
            // display name and the URL as the link. Every other source is treated as a GitHub
            // repository.
            if ("StackOverflow".equalsIgnoreCase(source)) {
                repoName = codeSnippetDetail.getDocTitle();
                fileUrl = url;
            } else {
                // e,g. docTitle = java_memory_leak/util/XXX.java
                repoName = url.replace("https://github.com/", "").replace(".git", "");
                fileUrl = url.replace(".git", "") + "/blob/master" + docTitle.substring(docTitle.indexOf("/"));
            }
            SearchCodeResult searchCodeResult = new SearchCodeResult(fileUrl, repoName, snippetCode, license, likeCount,
                    source, highlightWords);
            // The API list is attached only when it has entries, otherwise the result keeps
            // whatever the constructor set.
            if (CollectionUtils.isNotEmpty(apiList)) {
                searchCodeResult.setApiList(apiList);
            }
            searchCodeResults.add(searchCodeResult);
        }
        return searchCodeResults;
    }


    /**
     * Returns each recommendation's overview detail object, changed in place so that all of them
     * hold the same highlight word list.
     */
    public static List<CodeDocOverviewDetail> parseQAList(String query, RecommendResult recommendResult, Set<SearchValue> searchValueList) {
        if (recommendResult == null || CollectionUtils.isEmpty(recommendResult.getRecommendations())) {
            return Collections.emptyList();
        }
        //混合检索高亮关键字
        List<String> highlightWords = new ArrayList<>();
        if (searchValueList != null) {
            for (SearchValue searchValue : searchValueList) {
                highlightWords.add(searchValue.getNiceName());
            }
        }
        if (StringUtils.isNotBlank(query)) {
            //去除断句符号
            String regularQuery = query.replaceAll("[\\s\\?\\,]+", " ").toLowerCase(Locale.ROOT);
            highlightWords.addAll(Arrays.asList(regularQuery.split(" ")));
        }

        List<CodeDocOverviewDetail> codeDocOverviewDetailList = new ArrayList<>();

        List<Recommendation> recommendations = recommendResult.getRecommendations();
        for (Recommendation recommendation : recommendations) {
            CodeDocOverviewDetail codeDocOverviewDetail = recommendation.getItem().getCodeDocOverviewDetail();
            codeDocOverviewDetail.setHighlightWords(highlightWords);
            codeDocOverviewDetailList.add(codeDocOverviewDetail);
        }
        return codeDocOverviewDetailList;
    }

    /**
     * Collects each recommendation's content detail in order, with no filtering or highlighting.
     */
    public static List<CodeDocContentDetail> parseQAContent(RecommendResult recommendResult) {
        if (recommendResult == null || CollectionUtils.isEmpty(recommendResult.getRecommendations())) {
            return Collections.emptyList();
        }
        List<CodeDocContentDetail> codeDocOverviewDetailList = new ArrayList<>();
        if (recommendResult.getRecommendations() != null) {
            List<Recommendation> recommendations = recommendResult.getRecommendations();
            for (Recommendation recommendation : recommendations) {
                codeDocOverviewDetailList.add(recommendation.getItem().getCodeDocContentDetail());
            }
        }
        return codeDocOverviewDetailList;
    }

    /**
     * suggest接口返回补全内容
     *
     * @param recommendResult
     * @param searchText
     */
    public static List<SearchValue> parseSuggestResult(RecommendResult recommendResult, String searchText) {
        // The typed text goes first as an NLP entry, and it is also the whole answer when there
        // are no recommendations.
        List<SearchValue> searchCodeResults = new ArrayList<>();
        SearchValue defaultSearchValue = new SearchValue(null, searchText, SearchValueTypeEnum.NLP.getType());
        searchCodeResults.add(defaultSearchValue);
        if (recommendResult == null || CollectionUtils.isEmpty(recommendResult.getRecommendations())) {
            return searchCodeResults;
        }
        List<Recommendation> recommendations = recommendResult.getRecommendations();
        for (Recommendation recommendation : recommendations) {
            SearchValue searchValue = new SearchValue();
            ApiCompletionSuggest apiCompletionSuggest = recommendation.getItem().getApiCompletionSuggest();
            NlpCompletionSuggest nlpCompletionSuggest = recommendation.getItem().getNlpCompletionSuggest();
            // An API suggestion with a non-blank token name wins over an NLP title. A
            // recommendation with neither is logged at debug level and skipped.
            if (apiCompletionSuggest != null && StringUtils.isNotBlank(apiCompletionSuggest.getTokenName())) {
                searchValue.setType(apiCompletionSuggest.getTokenType());
                searchValue.setNiceName(apiCompletionSuggest.getTokenName());
                searchValue.setPack(apiCompletionSuggest.getFullPath());
            } else if (nlpCompletionSuggest != null && StringUtils.isNotBlank(nlpCompletionSuggest.getTitle())) {
                searchValue.setNiceName(nlpCompletionSuggest.getTitle());
                searchValue.setType(SearchValueTypeEnum.NLP.getType());
            } else {
                logger.debug("Parse suggest result failed, no codeCompletionSuggest or queryCompletionSuggest found");
                continue;
            }
            // A suggestion equal to the typed entry, as decided by SearchValue.equals, is dropped
            // so the typed text is not listed twice.
            if (!searchValue.equals(defaultSearchValue)) {
                searchCodeResults.add(searchValue);
            }
        }
        return searchCodeResults;
    }
}
