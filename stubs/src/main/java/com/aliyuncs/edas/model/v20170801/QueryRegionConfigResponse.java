// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

/**
 * Nothing in this stub assigns the fields here or in the nested config classes, so every getter
 * returns null.
 */
public class QueryRegionConfigResponse extends AcsResponse {

    private Integer code;
    private RegionConfig regionConfig;
    private String requestId;

    public Integer getCode() {
        return code;
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    public String getRequestId() {
        return requestId;
    }

    public static class RegionConfig {

        private FileServerConfig fileServerConfig;
        private String fileServerType;

        public FileServerConfig getFileServerConfig() {
            return fileServerConfig;
        }

        public String getFileServerType() {
            return fileServerType;
        }

        public static class FileServerConfig {

            private String internalUrl;
            private String publicUrl;

            public String getInternalUrl() {
                return internalUrl;
            }

            public String getPublicUrl() {
                return publicUrl;
            }
        }
    }
}
