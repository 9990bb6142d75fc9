// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.RpcAcsRequest;

public class ImportOASRequest extends RpcAcsRequest<ImportOASResponse> {

    private String data;
    private Boolean skipDryRun;
    private String groupId;
    private Boolean overwrite;
    private Boolean ignoreWarning;
    private String oASVersion;
    private String backendName;
    private String authType;
    private String requestMode;

    public ImportOASRequest() {
        super("CloudAPI", "2016-07-14", "ImportOAS");
    }

    @Override
    public Class<ImportOASResponse> getResponseClass() {
        return ImportOASResponse.class;
    }

    /**
     * Each setter here only stores its value in a field, while the SDK's setters also add the
     * value to the request's parameters.
     */
    public void setData(String data) {
        this.data = data;
    }

    public void setSkipDryRun(Boolean skipDryRun) {
        this.skipDryRun = skipDryRun;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOverwrite(Boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setIgnoreWarning(Boolean ignoreWarning) {
        this.ignoreWarning = ignoreWarning;
    }

    public void setOASVersion(String oASVersion) {
        this.oASVersion = oASVersion;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setRequestMode(String requestMode) {
        this.requestMode = requestMode;
    }
}
