// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

public class DescribeChangeOrderRequest extends RoaAcsRequest<DescribeChangeOrderResponse> {

    private String changeOrderId;

    public DescribeChangeOrderRequest() {
        super("sae", "2019-05-06", "DescribeChangeOrder");
    }

    @Override
    public Class<DescribeChangeOrderResponse> getResponseClass() {
        return DescribeChangeOrderResponse.class;
    }

    public void setChangeOrderId(String changeOrderId) {
        this.changeOrderId = changeOrderId;
    }
}
