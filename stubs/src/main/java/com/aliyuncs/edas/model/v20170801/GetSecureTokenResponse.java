// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

/**
 * Nothing in this stub ever assigns the fields of this class or of SecureToken, so every getter
 * returns null. The SDK's response class also has a setter for each field.
 */
public class GetSecureTokenResponse extends AcsResponse {

    private Integer code;
    private String message;
    private String requestId;
    private SecureToken secureToken;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public SecureToken getSecureToken() {
        return secureToken;
    }

    public static class SecureToken {

        private String accessKey;
        private String addressServerHost;
        private String mseInstanceId;
        private String mseIntranetAddress;
        private String regionId;
        private String secretKey;
        private String tenantId;
        private String userId;

        public String getAccessKey() {
            return accessKey;
        }

        public String getAddressServerHost() {
            return addressServerHost;
        }

        public String getMseInstanceId() {
            return mseInstanceId;
        }

        public String getMseIntranetAddress() {
            return mseIntranetAddress;
        }

        public String getRegionId() {
            return regionId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getTenantId() {
            return tenantId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
