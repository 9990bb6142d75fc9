// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

import java.util.List;

public class GetServiceProvidersPageResponse extends AcsResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Provider> content;

        public List<Provider> getContent() {
            return content;
        }

        public static class Provider {

            private String ip;
            private String port;

            public String getIp() {
                return ip;
            }

            public String getPort() {
                return port;
            }
        }
    }
}
