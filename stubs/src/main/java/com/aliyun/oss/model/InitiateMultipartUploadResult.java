// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.model;

/** The id of an upload in parts. */
public class InitiateMultipartUploadResult {

    private final String uploadId;

    public InitiateMultipartUploadResult(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
