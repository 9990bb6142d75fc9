// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.schedulerx3.model.v20240624;

import com.aliyuncs.AcsResponse;

public class GetClusterResponse extends AcsResponse {

    private Data data;
    private Boolean success;

    public Data getData() {
        return data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public static class Data {

        private String intranetDomain;

        public String getIntranetDomain() {
            return intranetDomain;
        }
    }
}
