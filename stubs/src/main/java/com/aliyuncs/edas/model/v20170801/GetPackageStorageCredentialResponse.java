// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

/**
 * Nothing in this stub ever assigns the fields here or in Credential, so every getter returns
 * null; the SDK class also has setters.
 */
public class GetPackageStorageCredentialResponse extends AcsResponse {

    private Credential credential;

    public Credential getCredential() {
        return credential;
    }

    public static class Credential {

        private String accessKeyId;
        private String accessKeySecret;
        private String bucket;
        private String keyPrefix;
        private String securityToken;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getBucket() {
            return bucket;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }

        public String getSecurityToken() {
            return securityToken;
        }
    }
}
