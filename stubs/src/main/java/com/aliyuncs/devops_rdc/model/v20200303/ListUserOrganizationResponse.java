// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.devops_rdc.model.v20200303;

import com.aliyuncs.AcsResponse;

public class ListUserOrganizationResponse extends AcsResponse {

    private Object object;
    private Boolean success;

    public Object getObject() {
        return object;
    }

    public Boolean getSuccess() {
        return success;
    }
}
