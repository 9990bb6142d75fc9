// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.schedulerx3.model.v20240624;

import com.aliyuncs.RpcAcsRequest;

public class ListClustersRequest extends RpcAcsRequest<ListClustersResponse> {

    public ListClustersRequest() {
        super("schedulerx3", "2024-06-24", "ListClusters");
    }

    @Override
    public Class<ListClustersResponse> getResponseClass() {
        return ListClustersResponse.class;
    }

    private Integer pageNum;
    private Integer pageSize;

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

}
