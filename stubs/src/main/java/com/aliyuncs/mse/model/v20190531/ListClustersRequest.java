// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

public class ListClustersRequest extends RpcAcsRequest<ListClustersResponse> {

    private Integer pageNum;
    private Integer pageSize;

    public ListClustersRequest() {
        super("mse", "2019-05-31", "ListClusters");
    }

    @Override
    public Class<ListClustersResponse> getResponseClass() {
        return ListClustersResponse.class;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
