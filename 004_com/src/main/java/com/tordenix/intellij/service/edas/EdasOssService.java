/*
 * Uploads a local file to OSS for an EDAS application and returns a URL for downloading it from
 * inside the region. upload obtains temporary storage credentials from EdasApiService and builds a
 * unique object key. doUpload then chooses the endpoint: the default regional URL, or the
 * file-server hosts from the region config when a custom EDAS endpoint is configured. It creates
 * the OSS client and sends the file either in one request or in five parallel parts. Progress is
 * drawn as a text bar through the RunProcessHandler. stop may be called from another thread; it
 * sets the exit flag and shuts down the current client.
 */
package com.tordenix.intellij.service.edas;

import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.runner.RunProcessHandler;
import com.tordenix.intellij.util.StringUtils;
import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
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
import com.aliyuncs.edas.model.v20170801.GetPackageStorageCredentialResponse;
import com.aliyuncs.edas.model.v20170801.QueryRegionConfigResponse;
import com.intellij.openapi.components.ServiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class EdasOssService {

    private static final String NAME = "Public OSS Uploader";

    /**
     * Produces keyPrefix/apps/appId/uuid/fileName. The random UUID keeps repeated uploads of the
     * same file under distinct keys.
     */
    private static final String OSS_KEY_PTN = "%s/apps/%s/%s/%s";

    private static final String OSS_ENDPOINT_PTN = "https://oss-%s.aliyuncs.com";

    /**
     * The download URL points at the region's internal host, while the upload goes to the public
     * endpoint.
     */
    private static final String OSS_DOWNLOAD_URL_PTN = "https://%s.oss-%s-internal.aliyuncs.com/%s";

    private RunProcessHandler runProcessHandler;

    private EdasApiService edasApiService;

    /**
     * Volatile because stop can read it from a thread other than the one running doUpload.
     */
    private volatile OSSClient ossClient;

    /**
     * Set by stop and checked once, at the start of upload.
     */
    private volatile boolean exit = false;

    /**
     * Set in upload's finally block, whether the upload returns or throws.
     */
    private volatile boolean finish = false;


    public EdasOssService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        this.edasApiService = new EdasApiService();
    }

    /**
     * Returns null without any network call if stop ran first. Otherwise it fetches credentials
     * for the region and delegates to doUpload.
     */
    public String upload(String regionId, String appId, File file) throws Exception {
        try {
            if(exit) {
                return null;
            }
            GetPackageStorageCredentialResponse.Credential credential = edasApiService.applyForCredential(regionId);
            String bucket = credential.getBucket();
            String key = generateKey(file, credential.getKeyPrefix(), appId);
            String ak = credential.getAccessKeyId();
            String sk = credential.getAccessKeySecret();
            String token = credential.getSecurityToken();
            return doUpload(regionId, bucket, key, file, ak, sk, token);
        } finally {
            finish = true;
        }
    }

    /**
     * Makes any later upload call return at once, and shuts down the client if one has already
     * been created.
     */
    public void stop() {
        exit = true;
        if(ossClient != null) {
            ossClient.shutdown();
        }
    }

    protected String doUpload(String regionId, String bucket, String key,
                              File file, String ak, String sk, String token) throws Exception {

        String endpoint = String.format(OSS_ENDPOINT_PTN, regionId);

        // The key is URL-encoded and then its encoded slashes are restored, so path segments stay
        // separate. For example, p/apps/a/u/my app.jar becomes p/apps/a/u/my+app.jar.
        String downloadUrl = String.format(OSS_DOWNLOAD_URL_PTN, bucket, regionId, URLEncoder.encode(key, "UTF-8").replaceAll("%2F", "/"));

        EndpointStore endpointStore =
                ServiceManager.getService(EndpointStore.class);

        // The region config is queried only when a custom EDAS endpoint is set. In each incomplete
        // case below, the default endpoint and URL are kept and the reason is printed.
        if(!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            QueryRegionConfigResponse.RegionConfig regionConfig = edasApiService.
                    queryRegionConfigResponse(endpointStore.getModel().getEdasEndpoint());

            if (regionConfig == null) {
                runProcessHandler.printInfo(String.format(
                        "User set endpoint: %s, but region config pop api return non-200 ",
                        endpointStore.getModel().getEdasEndpoint()));
            } else if (!"oss".equalsIgnoreCase(regionConfig.getFileServerType()) ||
                    regionConfig.getFileServerConfig() == null) {
                runProcessHandler.printInfo("Fs type: " + regionConfig.getFileServerType());
                runProcessHandler.printInfo("Fs server config: " + regionConfig.getFileServerConfig());
            } else {
                String internalHost = regionConfig.getFileServerConfig().getInternalUrl();
                String publicHost = regionConfig.getFileServerConfig().getPublicUrl();
                if (publicHost == null || internalHost == null) {
                    runProcessHandler.printInfo("InternalUrl in region config: " + internalHost);
                    runProcessHandler.printInfo("PublicUrl in region config: " + publicHost);
                } else {
                    // When both hosts are present, the upload goes over the public host and the
                    // download URL uses the internal host, both with plain http.
                    endpoint = "http://" + publicHost;
                    downloadUrl = "http://" + bucket + "." + internalHost + "/" + URLEncoder.encode(key, "UTF-8").replaceAll("%2F", "/");
                    runProcessHandler.printInfo("Use oss endpoint: " + endpoint);
                    runProcessHandler.printInfo("Use oss downloadUrl: " + downloadUrl);
                }

            }
        }

        // With CNAME support off, the endpoint host is not treated as a custom domain.
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setSupportCname(false);

        // A non-null security token means the credentials are temporary and must be sent with each
        // request, so the token-taking constructor is used.
        ossClient = token == null ? new OSSClient(endpoint, ak, sk, configuration)
                : new OSSClient(endpoint, ak, sk, token, configuration);

        uploadOss(file, bucket, key);

        ossClient.shutdown();

        // Returns the download URL for the stored object, not the upload endpoint.
        return downloadUrl;
    }

    private String generateKey(File file, String keyPrefix, String appId) {
        return String.format(OSS_KEY_PTN, keyPrefix, appId, UUID.randomUUID().toString(), file.getName());
    }

    /**
     * Draws a one-line progress bar for a single-request upload. It redraws at most once per
     * second, plus once when the last byte is written.
     */
    public static class OssUploadProgressListener implements ProgressListener {

        private static final long UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(1L);
        private long bytesWritten = 0L;
        private long totalBytes;
        private long lastPrint = 0;
        private RunProcessHandler runProcessHandler;

        OssUploadProgressListener(RunProcessHandler runProcessHandler, long totalBytes) {
            this.totalBytes = totalBytes;
            this.runProcessHandler = runProcessHandler;
        }

        /**
         * The carriage return moves back to line start so each bar overwrites the previous one.
         * Each of the 50 cells covers 2 percent, so 37% fills cells 0 to 18, which is 19 '#'.
         */
        private void printPercentage(int percent, String suffix) {
            runProcessHandler.print("\r");
            String bar = "";
            for (int i = 0; i < 50; i++) {
                bar += (i * 2 < percent) ? "#" : ".";
            }
            runProcessHandler.print("[INFO] [" + bar + "] " + percent + "%" + suffix);
        }


        public void progressChanged(ProgressEvent progressEvent) {
            long bytes = progressEvent.getBytes();
            ProgressEventType eventType = progressEvent.getEventType();

            switch (eventType) {
                case TRANSFER_STARTED_EVENT:
                    lastPrint = System.currentTimeMillis();
                    break;
                case REQUEST_BYTE_TRANSFER_EVENT: {
                    bytesWritten += bytes;
                    long now = System.currentTimeMillis();
                    // Printing when bytesWritten equals totalBytes guarantees the final 100% bar
                    // even if less than a second has passed.
                    if (now - lastPrint >= UPDATE_INTERVAL || bytesWritten == totalBytes) {
                        lastPrint = now;
                        // For example, 7340032 of 10485760 bytes gives 70.
                        int percent = (int)(100.0 * bytesWritten / totalBytes);
                        String suffix = " (" + bytesWritten + "/" + totalBytes + ")";
                        printPercentage(percent, suffix);
                    }
                    break;
                }
                case TRANSFER_COMPLETED_EVENT:
                    // Ends the bar line so the summary prints on its own line.
                    runProcessHandler.print("\n");
                    runProcessHandler.printInfo("Succeed to upload, " + bytesWritten + " bytes have been uploaded.");
                    break;
                default:
                    // ignore
                    break;
            }
        }
    }

    /**
     * Files under 20 MiB (20 × 1048576 bytes) go up in one put request; larger files are split
     * into parts.
     */
    private static final long MULTIPART_THRESHOLD = 20971520; //20M

    /**
     * This is both the part count and the pool size for every multipart upload, whatever the file
     * size.
     */
    private static final int MULTIPART_UPLOAD_COUNT = 5;

    private void uploadOss(File file, String bucket, String key) throws Exception {
        if (file.length() < MULTIPART_THRESHOLD) {
            ossClient.putObject(new PutObjectRequest(bucket, key, new FileInputStream(file))
                    .<PutObjectRequest>withProgressListener(new OssUploadProgressListener(runProcessHandler, file.length())));
        } else {
            runProcessHandler.info("using multi part uploading " + file.getName());
            multipartUpload(bucket, key, file);
        }
    }

    /**
     * Starts a multipart session and uploads the parts. On any failure it aborts the session so
     * stored parts are discarded, then rethrows the original exception. An error during the abort
     * is only printed.
     */
    private void multipartUpload(String bucketName, String objectName,
                                 File file) throws Exception {
        String uploadId = getMultipartUploadId(bucketName, objectName);
        try {
            multiUploadInner(uploadId, bucketName, objectName, file);
        } catch (Exception ex) {
            // 执行中断上传任务接口，bucketName,objectName和uploadId一定要与初始化分片任务接口中的一致
            try {
                AbortMultipartUploadRequest abortMultipartUploadRequest = new AbortMultipartUploadRequest(
                        bucketName, objectName, uploadId);
                ossClient.abortMultipartUpload(abortMultipartUploadRequest);
            } catch (Exception ignored) {
                runProcessHandler.error(ignored.getMessage());
            }
            throw ex;
        }
    }

    /**
     * 获取分片上传任务ID
     */
    private String getMultipartUploadId(String bucketName, String objectName) {
        // Each call opens a new session on the server, and its id links all later part, complete
        // and abort requests.
        InitiateMultipartUploadRequest initiateMultipartUploadRequest = new InitiateMultipartUploadRequest(bucketName,
                objectName);
        InitiateMultipartUploadResult initiateMultipartUploadResult = ossClient
                .initiateMultipartUpload(initiateMultipartUploadRequest);
        return initiateMultipartUploadResult.getUploadId();
    }

    /**
     * Splits the file into five byte ranges and uploads them on five threads. It waits for all of
     * them, then completes the upload with the part tags.
     */
    private void multiUploadInner(String uploadId, String bucketName, String objectName, File file)
            throws InterruptedException {
        long fileLength = file.length();
        // Integer division leaves the remainder to the last part. For example, 104857603 bytes
        // gives four parts of 20971520 bytes and a last part of 20971523.
        final long uploadSize = fileLength / MULTIPART_UPLOAD_COUNT;
        // Synchronized because pool threads add their tags concurrently.
        List<PartETag> tags = Collections.synchronizedList(new ArrayList<>());
        ExecutorService threadPool = Executors.newFixedThreadPool(MULTIPART_UPLOAD_COUNT);
        // One listener is shared by all five parts, so written accumulates bytes across parts and
        // the bar shows overall progress.
        ProgressListener listener = new ProgressListener() {
            private long written = 0L;
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                if(progressEvent.getEventType() != ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                    return;
                }

                long byteCount = progressEvent.getBytes();
                written += byteCount;

                double percent = ((double)written)/fileLength;
                int totalSymbolCount = 50;
                // For example, half the file written gives 25 '#' followed by 25 '='.
                long poundCount = Math.round(percent * totalSymbolCount);

                StringBuilder sb = new StringBuilder("[INFO] [");

                for(int i = 0; i < totalSymbolCount; i++) {
                    if(i < poundCount) {
                        sb.append("#");
                    } else {
                        sb.append("=");
                    }
                }
                // Converts bytes to megabytes, at 1048576 bytes per MB.
                double mbs = written/1048576.0;
                sb.append("] ").append(String.format("%.2f", mbs)).append(" MBs uploaded");

                // The carriage return and the bar are printed under one lock so output from two
                // threads is not interleaved between them.
                synchronized (this) {
                    runProcessHandler.print("\r");
                    runProcessHandler.print(sb.toString());
                }


            }
        };

        for (int i = 0; i < MULTIPART_UPLOAD_COUNT; i++) {
            final int partIndex = i;
            threadPool.execute(() -> {
                try {
                    long startPos = partIndex * uploadSize;
                    // Every part except the last takes uploadSize bytes; the last takes everything
                    // from startPos to the end.
                    long curPartSize = (partIndex + 1 == MULTIPART_UPLOAD_COUNT) ? (fileLength - startPos) : uploadSize;
                    InputStream instream = new FileInputStream(file);
                    // Moves the stream to this part's first byte, and setPartSize below bounds how
                    // much of it is sent.
                    instream.skip(startPos);
                    UploadPartRequest uploadPartRequest = new UploadPartRequest();
                    uploadPartRequest.setBucketName(bucketName);
                    uploadPartRequest.setKey(objectName);
                    uploadPartRequest.setUploadId(uploadId);
                    uploadPartRequest.setInputStream(instream);
                    uploadPartRequest.setPartSize(curPartSize);
                    // OSS part numbers start at 1, not 0.
                    uploadPartRequest.setPartNumber(partIndex + 1);
                    uploadPartRequest.setProgressListener(listener);
                    UploadPartResult uploadPartResult = ossClient.uploadPart(uploadPartRequest);
                    tags.add(uploadPartResult.getPartETag());
                } catch (IOException e) {
                    runProcessHandler.error(e);
                    throw new RuntimeException(e);
                }
            });
        }
        threadPool.shutdown();
        // Blocks until every part task has finished, with effectively no time limit.
        threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        // Fewer than five tags means at least one part failed. The exception thrown here makes
        // multipartUpload abort the session.
        if (tags.size() != MULTIPART_UPLOAD_COUNT) {
            throw new IllegalStateException("wrong tags count " + tags.size());
        }

        // Parts can finish in any order, so the tags are sorted into ascending part-number order
        // before completion.
        tags.sort(Comparator.comparingInt(PartETag::getPartNumber));

        CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(bucketName,
                objectName, uploadId, tags);
        ossClient.completeMultipartUpload(completeMultipartUploadRequest);
        // Ends the progress bar line.
        runProcessHandler.print("\n");
    }
}
