// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

public class DescribeNamespaceListRequest extends RoaAcsRequest<DescribeNamespaceListResponse> {

    private Boolean containCustom;

    public DescribeNamespaceListRequest() {
        super("sae", "2019-05-06", "DescribeNamespaceList");
    }

    @Override
    public Class<DescribeNamespaceListResponse> getResponseClass() {
        return DescribeNamespaceListResponse.class;
    }

    public void setContainCustom(Boolean containCustom) {
        this.containCustom = containCustom;
    }
}
