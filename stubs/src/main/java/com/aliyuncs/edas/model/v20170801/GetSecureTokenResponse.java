// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

public class GetSecureTokenResponse extends AcsResponse {

    private Integer code;
    private String message;
    private String requestId;
    private SecureToken secureToken;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public SecureToken getSecureToken() {
        return secureToken;
    }

    public void setSecureToken(SecureToken secureToken) {
        this.secureToken = secureToken;
    }

    public static class SecureToken {

        private String accessKey;
        private String addressServerHost;
        private String mseInstanceId;
        private String secretKey;
        private String tenantId;

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(String accessKey) {
            this.accessKey = accessKey;
        }

        public String getAddressServerHost() {
            return addressServerHost;
        }

        public void setAddressServerHost(String addressServerHost) {
            this.addressServerHost = addressServerHost;
        }

        public String getMseInstanceId() {
            return mseInstanceId;
        }

        public void setMseInstanceId(String mseInstanceId) {
            this.mseInstanceId = mseInstanceId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public String getTenantId() {
            return tenantId;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

    }

}
