// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.model;

import java.util.List;

/** Ends an upload in parts with the tags of its parts. */
public class CompleteMultipartUploadRequest extends WebServiceRequest {

    private final String bucketName;
    private final String key;
    private final String uploadId;
    private final List<PartETag> partETags;

    public CompleteMultipartUploadRequest(String bucketName, String key, String uploadId, List<PartETag> partETags) {
        this.bucketName = bucketName;
        this.key = key;
        this.uploadId = uploadId;
        this.partETags = partETags;
    }
}
