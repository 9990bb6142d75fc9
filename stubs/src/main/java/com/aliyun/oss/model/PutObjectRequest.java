// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss.model;

import java.io.File;
import java.io.InputStream;

/** Puts the bytes of a stream or a file under a key of a bucket. */
public class PutObjectRequest extends WebServiceRequest {

    private final String bucketName;
    private final String key;
    private final InputStream inputStream;
    private final File file;

    public PutObjectRequest(String bucketName, String key, InputStream inputStream) {
        this(bucketName, key, inputStream, null);
    }

    public PutObjectRequest(String bucketName, String key, File file) {
        this(bucketName, key, null, file);
    }

    private PutObjectRequest(String bucketName, String key, InputStream inputStream, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.inputStream = inputStream;
        this.file = file;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public File getFile() {
        return file;
    }
}
