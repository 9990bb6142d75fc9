// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.AcsResponse;

public class DeployApplicationResponse extends AcsResponse {

    private Data data;
    private String message;

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class Data {

        private String changeOrderId;

        public String getChangeOrderId() {
            return changeOrderId;
        }
    }
}
