// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetChangeOrderInfoRequest extends RoaAcsRequest<GetChangeOrderInfoResponse> {

    private String changeOrderId;

    public GetChangeOrderInfoRequest() {
        super("Edas", "2017-08-01", "GetChangeOrderInfo");
    }

    @Override
    public Class<GetChangeOrderInfoResponse> getResponseClass() {
        return GetChangeOrderInfoResponse.class;
    }

    public void setChangeOrderId(String changeOrderId) {
        this.changeOrderId = changeOrderId;
    }
}
