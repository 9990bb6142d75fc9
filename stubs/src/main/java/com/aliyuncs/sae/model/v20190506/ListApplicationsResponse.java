// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.AcsResponse;

import java.util.List;

/**
 * Unlike the SDK class, this stub declares no setters or getInstance override to fill its fields.
 */
public class ListApplicationsResponse extends AcsResponse {

    private String code;
    private Data data;
    private String message;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class Data {

        private List<Application> applications;

        public List<Application> getApplications() {
            return applications;
        }

        public static class Application {

            private String appId;
            private String appName;
            private String namespaceId;
            private String regionId;

            public String getAppId() {
                return appId;
            }

            public String getAppName() {
                return appName;
            }

            public String getNamespaceId() {
                return namespaceId;
            }

            public String getRegionId() {
                return regionId;
            }
        }
    }
}
