// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

public class UpdateNacosConfigResponse extends AcsResponse {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
