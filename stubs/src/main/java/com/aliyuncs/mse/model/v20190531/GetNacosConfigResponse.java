// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.AcsResponse;

/**
 * No member here sets any field; the SDK fills them from the service's answer.
 */
public class GetNacosConfigResponse extends AcsResponse {

    private Configuration configuration;

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {

        private String appName;
        private String betaIps;
        private String content;
        private String desc;
        private String tags;
        private String type;

        public String getAppName() {
            return appName;
        }

        public String getBetaIps() {
            return betaIps;
        }

        public String getContent() {
            return content;
        }

        public String getDesc() {
            return desc;
        }

        public String getTags() {
            return tags;
        }

        public String getType() {
            return type;
        }
    }
}
