/*
 * Turns the region text of a ReviewIssue, written as start-end, into a two-element int array.
 */
package com.alibaba.tala.codeup.model.wrapper;

import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public interface SnippetWrapper {

    public int[] getRegion();

    public static SnippetWrapper of(@NotNull ReviewIssue issue) {
        return new SnippetWrapper() {
            @Override
            public int[] getRegion() {
                if (StringUtil.isEmpty(issue.getRegion())) {
                    return new int[] {0, 0};
                }

                // For "12-30" the result is {12, 30}, and for "1-2-3" it is {1, 2}. Text without a
                // '-' or with non-numeric parts throws instead of returning.
                String[] splited = issue.getRegion().split("-");

                return new int[] {Integer.valueOf(splited[0]), Integer.valueOf(splited[1])};
            }
        };
    }
}
