// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

public class QueryClusterDetailResponse extends AcsResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String intranetDomain;
        private String intranetPort;

        public String getIntranetDomain() {
            return intranetDomain;
        }

        public String getIntranetPort() {
            return intranetPort;
        }
    }
}
