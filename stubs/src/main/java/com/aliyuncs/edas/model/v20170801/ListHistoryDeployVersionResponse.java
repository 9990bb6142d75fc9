// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class ListHistoryDeployVersionResponse extends AcsResponse {

    private Integer code;
    private String message;
    private List<PackageVersion> packageVersionList;
    private String requestId;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<PackageVersion> getPackageVersionList() {
        return packageVersionList;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class PackageVersion {

        private String packageVersion;

        public String getPackageVersion() {
            return packageVersion;
        }
    }
}
