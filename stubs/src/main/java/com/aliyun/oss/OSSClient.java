// Stand-in for the object storage SDK (com.aliyun.oss): only the members this project calls; does no cloud work.
package com.aliyun.oss;

import com.aliyun.oss.event.ProgressEvent;
import com.aliyun.oss.event.ProgressEventType;
import com.aliyun.oss.event.ProgressListener;
import com.aliyun.oss.model.AbortMultipartUploadRequest;
import com.aliyun.oss.model.CompleteMultipartUploadRequest;
import com.aliyun.oss.model.InitiateMultipartUploadRequest;
import com.aliyun.oss.model.InitiateMultipartUploadResult;
import com.aliyun.oss.model.PartETag;
import com.aliyun.oss.model.PutObjectRequest;
import com.aliyun.oss.model.UploadPartRequest;
import com.aliyun.oss.model.UploadPartResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HexFormat;
import java.util.UUID;

/**
 * A client with the endpoint and credentials it was given. Nothing is stored anywhere: an upload reads the
 * stream or file the program hands in, reports its progress to the request's listener, and answers with what it read.
 */
public class OSSClient {

    private final String endpoint;
    private final String accessKeyId;
    private final String secretAccessKey;
    private final String securityToken;
    private final ClientConfiguration configuration;

    public OSSClient(String endpoint, String accessKeyId, String secretAccessKey, String securityToken) {
        this(endpoint, accessKeyId, secretAccessKey, securityToken, new ClientConfiguration());
    }

    public OSSClient(String endpoint, String accessKeyId, String secretAccessKey, ClientConfiguration configuration) {
        this(endpoint, accessKeyId, secretAccessKey, null, configuration);
    }

    public OSSClient(String endpoint, String accessKeyId, String secretAccessKey, String securityToken,
                     ClientConfiguration configuration) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.securityToken = securityToken;
        this.configuration = configuration;
    }

    /**
     * Nothing is sent: the file or stream is only read through for progress events, where the SDK
     * uploads the object.
     */
    public void putObject(PutObjectRequest request) {
        if (request.getFile() == null) {
            read(request.getInputStream(), -1, request.getProgressListener());
            return;
        }
        try (InputStream in = new FileInputStream(request.getFile())) {
            read(in, -1, request.getProgressListener());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The object's address on the endpoint, with the expiry time and the access key id as its query. */
    public URL generatePresignedUrl(String bucketName, String key, Date expiration) {
        URI base = URI.create(endpoint.contains("://") ? endpoint : "https://" + endpoint);
        // Unlike the SDK, which signs a presigned address with the secret key, this query carries
        // no signature.
        String query = "Expires=" + expiration.getTime() / 1000 + "&OSSAccessKeyId=" + accessKeyId;
        try {
            return new URI(base.getScheme(), bucketName + "." + base.getHost(), "/" + key, query, null).toURL();
        } catch (URISyntaxException | MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void deleteObject(String bucketName, String key) {
    }

    /**
     * The upload id is random, not issued by the service.
     */
    public InitiateMultipartUploadResult initiateMultipartUpload(InitiateMultipartUploadRequest request) {
        return new InitiateMultipartUploadResult(UUID.randomUUID().toString().replace("-", ""));
    }

    public UploadPartResult uploadPart(UploadPartRequest request) {
        // The part's ETag is the MD5 of its bytes, worked out locally rather than returned by the
        // service.
        String eTag = read(request.getInputStream(), request.getPartSize(), request.getProgressListener());
        return new UploadPartResult(new PartETag(request.getPartNumber(), eTag));
    }

    /**
     * Empty body, unlike the SDK: no multipart upload is completed or aborted, and deleteObject
     * deletes nothing.
     */
    public void completeMultipartUpload(CompleteMultipartUploadRequest request) {
    }

    public void abortMultipartUpload(AbortMultipartUploadRequest request) {
    }

    public void shutdown() {
    }

    /** Reads up to limit bytes (all when negative), reporting progress; answers the MD5 of what was read. */
    private static String read(InputStream in, long limit, ProgressListener listener) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        fire(listener, ProgressEventType.TRANSFER_STARTED_EVENT, 0);
        byte[] buffer = new byte[8192];
        long left = limit < 0 ? Long.MAX_VALUE : limit;
        try {
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                md5.update(buffer, 0, n);
                left -= n;
                fire(listener, ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT, n);
            }
        } catch (IOException e) {
            fire(listener, ProgressEventType.TRANSFER_FAILED_EVENT, 0);
            throw new IllegalStateException(e);
        }
        fire(listener, ProgressEventType.TRANSFER_COMPLETED_EVENT, 0);
        return HexFormat.of().withUpperCase().formatHex(md5.digest());
    }

    private static void fire(ProgressListener listener, ProgressEventType type, long bytes) {
        if (listener != null) {
            listener.progressChanged(new ProgressEvent(type, bytes));
        }
    }
}
