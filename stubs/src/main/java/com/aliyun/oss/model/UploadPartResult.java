// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.model;

/** The tag of an uploaded part. */
public class UploadPartResult {

    private final PartETag partETag;

    public UploadPartResult(PartETag partETag) {
        this.partETag = partETag;
    }

    public PartETag getPartETag() {
        return partETag;
    }
}
