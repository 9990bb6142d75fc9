// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class ListEngineNamespacesResponse extends AcsResponse {

    private List<Namespace> data;
    private Boolean success;

    public List<Namespace> getData() {
        return data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public static class Namespace {

        private String namespace;
        private String namespaceShowName;

        public String getNamespace() {
            return namespace;
        }

        public String getNamespaceShowName() {
            return namespaceShowName;
        }
    }
}
