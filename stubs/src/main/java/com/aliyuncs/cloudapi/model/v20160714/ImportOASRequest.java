// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.RpcAcsRequest;

public class ImportOASRequest extends RpcAcsRequest<ImportOASResponse> {

    private String data;
    private Boolean skipDryRun;

    public ImportOASRequest() {
        super("CloudAPI", "2016-07-14", "ImportOAS");
    }

    @Override
    public Class<ImportOASResponse> getResponseClass() {
        return ImportOASResponse.class;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSkipDryRun(Boolean skipDryRun) {
        this.skipDryRun = skipDryRun;
    }
}
