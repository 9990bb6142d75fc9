// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class DescribeNamespaceListResponse extends AcsResponse {

    private String code;
    private List<RegionList> data;
    private String message;

    public String getCode() {
        return code;
    }

    public List<RegionList> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class RegionList {

        private String namespaceId;
        private String namespaceName;

        public String getNamespaceId() {
            return namespaceId;
        }

        public String getNamespaceName() {
            return namespaceName;
        }
    }
}
