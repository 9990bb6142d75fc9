// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.model;

/** Drops an upload in parts. */
public class AbortMultipartUploadRequest extends WebServiceRequest {

    private final String bucketName;
    private final String key;
    private final String uploadId;

    public AbortMultipartUploadRequest(String bucketName, String key, String uploadId) {
        this.bucketName = bucketName;
        this.key = key;
        this.uploadId = uploadId;
    }
}
