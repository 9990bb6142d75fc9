package com.tordenix.intellij.qoder.core.lsp.model.params;

import com.tordenix.intellij.qoder.ui.search.enums.MethodEnum;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A code or document search: the method names what is searched, page and pageSize the slice of
 * the results.
 */
@Data
@NoArgsConstructor
public class SearchParams {
    private String method;

    private String query;

    private List<String> keywords;

    private List<String> sources;

    private String actionType;

    private String lastRequestId;

    private String docId;

    private int page;

    private int pageSize;

    public SearchParams(MethodEnum method) {
        this.method = method.getName();
    }

    public SearchParams(MethodEnum method, int pageSize) {
        this(method);
        this.pageSize = pageSize;
    }

    public SearchParams(MethodEnum method, int page, int pageSize) {
        this(method, pageSize);
        this.page = page;
    }
}
