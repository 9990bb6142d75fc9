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

    public void setData(List<Namespace> data) {
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public static class Namespace {

        private String namespace;
        private String namespaceShowName;

        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public String getNamespaceShowName() {
            return namespaceShowName;
        }

        public void setNamespaceShowName(String namespaceShowName) {
            this.namespaceShowName = namespaceShowName;
        }

    }

}
