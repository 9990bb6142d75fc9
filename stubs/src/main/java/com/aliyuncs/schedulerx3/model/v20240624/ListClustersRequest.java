// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.schedulerx3.model.v20240624;

import com.aliyuncs.RpcAcsRequest;

public class ListClustersRequest extends RpcAcsRequest<ListClustersResponse> {

    private Integer pageNum;
    private Integer pageSize;

    public ListClustersRequest() {
        super("schedulerx3", "2024-06-24", "ListClusters");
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
