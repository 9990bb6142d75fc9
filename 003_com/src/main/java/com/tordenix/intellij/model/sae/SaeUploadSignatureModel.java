package com.tordenix.intellij.model.sae;

/**
 * The answer of SAE's upload signature API: the OSS form fields a package upload is posted with,
 * and where the package is then found (Url/Key). Field names follow the API's JSON.
 */
public class SaeUploadSignatureModel {
    private String Code;
    private String Message;
    private Data Data;

    public String getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    public Data getData() {
        return Data;
    }

    public static class Data {
        private String BucketName;
        private String Key;
        private String Policy;
        private String Signature;
        private String OSSAccessKeyId;
        private String Url;

        public String getBucketName() {
            return BucketName;
        }

        public String getKey() {
            return Key;
        }

        public String getPolicy() {
            return Policy;
        }

        public String getSignature() {
            return Signature;
        }

        public String getOSSAccessKeyId() {
            return OSSAccessKeyId;
        }

        public String getUrl() {
            return Url;
        }
    }
}
