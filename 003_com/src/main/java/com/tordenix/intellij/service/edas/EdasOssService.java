/*
 * Uploads a local file to an OSS bucket using temporary storage credentials obtained from EDAS,
 * and returns an internal-network download URL for the stored object. upload requests credentials
 * for the region, builds a unique object key and passes everything to doUpload. doUpload picks an
 * endpoint, lets the region config of a user-set EDAS endpoint override the endpoint and URL,
 * builds an OSSClient and performs a single PUT whose progress OssUploadProgressListener reports.
 * stop may run on another thread: it sets the exit flag and shuts down whichever client is
 * current, so that shared state is volatile. A five-part parallel multipart upload, with its own
 * progress bar, abort on failure and ordered completion, is also defined.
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

public class EdasOssService implements EdasUploadService {

    private static final String NAME = "Public OSS Uploader";

    /**
     * Object key layout prefix/apps/appId/uuid/fileName, e.g. prefix "p", app "a1" and file
     * "app.jar" give "p/apps/a1/<uuid>/app.jar".
     */
    private static final String OSS_KEY_PTN = "%s/apps/%s/%s/%s";

    /**
     * Regions whose uploads go through the global acceleration endpoint instead of their own
     * regional endpoint.
     */
    private static final String[] INTERNATIONAL_REGIONS = new String[]{"cn-hongkong", "ap-southeast-1", "ap-southeast-2", "eu-central-1", "us-east-1"};

    private static final String OSS_ENDPOINT_PTN = "https://oss-%s.aliyuncs.com";

    /**
     * Filled with bucket, region and encoded key, so the default returned URL uses the region's
     * internal OSS host.
     */
    private static final String OSS_DOWNLOAD_URL_PTN = "https://%s.oss-%s-internal.aliyuncs.com/%s";

    private RunProcessHandler runProcessHandler;

    private EdasApiService edasApiService;

    /**
     * Assigned in doUpload on the uploading thread and read by stop on another thread, so volatile
     * lets stop see the latest client.
     */
    private volatile OSSClient ossClient;

    private volatile boolean useProxy = false;

    private volatile String proxyHost = null;

    private volatile Integer proxyPort = null;

    /**
     * Set by stop and checked only at the start of upload, so once it is set, each later upload
     * returns null without requesting credentials.
     */
    private volatile boolean exit = false;

    /**
     * Set when upload returns or throws, including the early return after stop.
     */
    private volatile boolean finish = false;

    public EdasOssService(RunProcessHandler runProcessHandler) {
        this.runProcessHandler = runProcessHandler;
        this.edasApiService = new EdasApiService();
    }

    /**
     * The proxy host and port are copied into the OSS client configuration in doUpload.
     */
    public EdasOssService(RunProcessHandler runProcessHandler, String proxyHost, Integer proxyPort) {
        this(runProcessHandler);
        this.useProxy = true;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    @Override
    public String upload(String regionId, String appId, File file) throws Exception {
        try {
            // Checked once here, so a stop arriving later only takes effect through the client
            // shutdown.
            if (exit) {
                return null;
            }
            // The credential supplies the bucket, the key prefix and a temporary key pair with an
            // optional security token.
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

    @Override
    public void stop() {
        exit = true;
        if (ossClient != null) {
            ossClient.shutdown();
        }
    }

    private boolean isInternationalRegion(String regionId) {
        for (String r : INTERNATIONAL_REGIONS) {
            if (r.equals(regionId)) {
                return true;
            }
        }
        return false;
    }

    protected String doUpload(String regionId, String bucket, String key, File file, String ak, String sk, String token) throws Exception {
        String endpoint;
        if (isInternationalRegion(regionId)) {
            endpoint = "https://oss-accelerate.aliyuncs.com";
        } else {
            endpoint = String.format(OSS_ENDPOINT_PTN, regionId);
        }
        // URLEncoder turns "/" into %2F and spaces into "+"; restoring %2F keeps the key's path
        // segments, so "p/apps/a 1.jar" becomes "p/apps/a+1.jar".
        String downloadUrl = String.format(OSS_DOWNLOAD_URL_PTN, bucket, regionId, URLEncoder.encode(key, "UTF-8").replaceAll("%2F", "/"));

        EndpointStore endpointStore = ServiceManager.getService(EndpointStore.class);
        // Only a non-blank user-set EDAS endpoint triggers the region config lookup. A null
        // config, a non-oss file server type, a missing server config, or either URL being null
        // leaves the defaults in place and just logs what was found.
        if (!StringUtils.isBlank(endpointStore.getModel().getEdasEndpoint())) {
            QueryRegionConfigResponse.RegionConfig regionConfig =
                    edasApiService.queryRegionConfigResponse(endpointStore.getModel().getEdasEndpoint());
            if (regionConfig == null) {
                runProcessHandler.printInfo(String.format("User set endpoint: %s, but region config pop api return non-200 ", endpointStore.getModel().getEdasEndpoint()));
            } else if ("oss".equalsIgnoreCase(regionConfig.getFileServerType()) && regionConfig.getFileServerConfig() != null) {
                String internalHost = regionConfig.getFileServerConfig().getInternalUrl();
                String publicHost = regionConfig.getFileServerConfig().getPublicUrl();
                if (publicHost == null || internalHost == null) {
                    runProcessHandler.printInfo("InternalUrl in region config: " + internalHost);
                    runProcessHandler.printInfo("PublicUrl in region config: " + publicHost);
                } else {
                    // ignore https here, use http on public network.
                    endpoint = "http://" + publicHost;
                    // The public host becomes the upload endpoint and the internal host forms the
                    // download URL, with the same key encoding as the default.
                    downloadUrl = "http://" + bucket + "." + internalHost + "/" + URLEncoder.encode(key, "UTF-8").replaceAll("%2F", "/");
                    runProcessHandler.printInfo("Use oss endpoint: " + endpoint);
                    runProcessHandler.printInfo("Use oss downloadUrl: " + downloadUrl);
                }
            } else {
                runProcessHandler.printInfo("Fs type: " + regionConfig.getFileServerType());
                runProcessHandler.printInfo("Fs server config: " + regionConfig.getFileServerConfig());
            }
        }
        // Proxy settings are applied only when the proxy constructor was used.
        ClientConfiguration configuration = new ClientConfiguration();
        if (useProxy) {
            configuration.setProxyHost(proxyHost);
            configuration.setProxyPort(proxyPort);
        }
        // CNAME support is off, so the endpoint host is treated as an OSS endpoint rather than a
        // custom domain bound to a bucket.
        configuration.setSupportCname(false);
        // Without a security token the key pair is used alone; with one, it is used as temporary
        // STS credentials.
        ossClient = (token == null) ?
                new OSSClient(endpoint, ak, sk, configuration) :
                new OSSClient(endpoint, ak, sk, token, configuration);
        uploadOss(file, bucket, key);

        // The client is shut down after putObject returns, and the URL computed above, default or
        // overridden, is returned.
        ossClient.shutdown();
        return downloadUrl;
    }

    /**
     * The random UUID segment keeps two uploads of the same file name for the same app from
     * landing on the same key.
     */
    private String generateKey(File file, String keyPrefix, String appId) {
        return String.format(OSS_KEY_PTN, keyPrefix, appId, UUID.randomUUID().toString(), file.getName());
    }

    /**
     * Accumulates bytes from transfer events and redraws a one-line bar in place, at most once per
     * UPDATE_INTERVAL plus once when every byte is written, then logs a summary on completion.
     */
    public static class OssUploadProgressListener implements ProgressListener {

        private static final long UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(1);

        private long bytesWritten = 0;
        private long totalBytes;

        private long lastPrint = 0;
        private RunProcessHandler runProcessHandler;

        OssUploadProgressListener(RunProcessHandler runProcessHandler, long totalBytes) {
            this.totalBytes = totalBytes;
            this.runProcessHandler = runProcessHandler;
        }

        /**
         * "\r" returns to the start of the line so each call overwrites the previous bar; each of
         * the 50 cells stands for 2%, e.g. percent 37 fills cells 0 to 18 (19 '#').
         */
        private void printPercentage(int percent, String suffix) {
            runProcessHandler.print("\r");
            String bar = "";
            for (int i = 0; i < 50; i++) {
                bar += (i * 2 < percent) ? "#" : ".";
            }
            runProcessHandler.print("[INFO] [" + bar + "] " + percent + "%" + suffix);
        }

        @Override
        public void progressChanged(ProgressEvent progressEvent) {
            long bytes = progressEvent.getBytes();
            ProgressEventType eventType = progressEvent.getEventType();
            switch (eventType) {
                case TRANSFER_STARTED_EVENT:
                    // Starts the throttle clock, so the first redraw comes at least a second after
                    // the start unless the last byte arrives sooner.
                    lastPrint = System.currentTimeMillis();
                    break;
                case REQUEST_BYTE_TRANSFER_EVENT:
                    bytesWritten += bytes;
                    long now = System.currentTimeMillis();
                    // Redraws when a second has passed or the final byte arrives, so 100% is shown
                    // even if the last event falls inside the interval; e.g. 250 of 1000 bytes
                    // prints 25% "(250/1000)".
                    if (now - lastPrint >= UPDATE_INTERVAL || bytesWritten == totalBytes) {
                        lastPrint = now;
                        int percent = (int) (bytesWritten * 100.0 / totalBytes);
                        String suffix = " (" + bytesWritten + "/" + totalBytes + ")";
                        this.printPercentage(percent, suffix);
                    }
                    break;
                case TRANSFER_COMPLETED_EVENT:
                    // Ends the progress line before the summary is printed.
                    runProcessHandler.print("\n");
                    runProcessHandler.printInfo("Succeed to upload, " + bytesWritten + " bytes have been uploaded.");
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadOss(File file, String bucket, String key) throws Exception {
        // Single PUT of the whole file; the listener's total is file.length(), so its percentages
        // match the bytes sent.
        ossClient.putObject(new PutObjectRequest(bucket, key, new FileInputStream(file)).<PutObjectRequest>withProgressListener(new OssUploadProgressListener(runProcessHandler, file.length())));
    }

    /**
     * Sets both the number of parts and the number of threads in multiUploadInner.
     */
    private static final int MULTIPART_UPLOAD_COUNT = 5;

    /**
     * Starts a multipart upload and uploads its parts; on any failure it aborts the upload ID so
     * the server discards the partial parts. A failed abort is only logged, and the original
     * exception is rethrown.
     */
    private void multipartUpload(String bucketName, String objectName, File file) throws Exception {
        String uploadId = getMultipartUploadId(bucketName, objectName);
        // 分片上传部分文件
        try {
            multiUploadInner(uploadId, bucketName, objectName, file);
        } catch (Exception e) {
            // 终止分片上传任务
            try {
                AbortMultipartUploadRequest abortMultipartUploadRequest = new AbortMultipartUploadRequest(bucketName, objectName, uploadId);
                ossClient.abortMultipartUpload(abortMultipartUploadRequest);
            } catch (Exception ex) {
                runProcessHandler.error(ex.getMessage());
            }
            throw e;
        }
    }

    /**
     * Returns the upload ID assigned by the server; every part, abort and complete call must carry
     * this ID.
     */
    private String getMultipartUploadId(String bucketName, String objectName) {
        // 初始化分片上传任务
        InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(bucketName, objectName);
        InitiateMultipartUploadResult result = ossClient.initiateMultipartUpload(request);
        return result.getUploadId();
    }

    private void multiUploadInner(String uploadId, String bucketName, String objectName, File file) throws InterruptedException {
        final long fileLength = file.length();
        // Integer division; the last part takes the remainder, e.g. 1003 bytes gives 200-byte
        // parts at offsets 0 to 800 and a last part of 203.
        final long uploadSize = fileLength / MULTIPART_UPLOAD_COUNT;

        // parts are uploaded concurrently, so the list must be thread-safe
        final List<PartETag> tags = Collections.synchronizedList(new ArrayList<PartETag>());
        ExecutorService threadPool = Executors.newFixedThreadPool(MULTIPART_UPLOAD_COUNT);
        // One listener is shared by all part requests, so written sums across parts and the bar
        // shows whole-file progress.
        ProgressListener listener = new ProgressListener() {

            private long written = 0;

            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                ProgressEventType eventType = progressEvent.getEventType();
                if (eventType == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                    long byteCount = progressEvent.getBytes();
                    written += byteCount;

                    // Example: 5 MB written of a 10 MB file gives 0.5, rounded to 25 '#' and 25
                    // '=', followed by "5.00 MBs uploaded".
                    double percent = written / (double) fileLength;
                    final int totalSymbolCount = 50;
                    long poundCount = Math.round(percent * totalSymbolCount);
                    // build symbol bar
                    StringBuilder sb = new StringBuilder("[INFO] [");
                    for (int i = 0; i < totalSymbolCount; i++) {
                        if (i < poundCount) {
                            sb.append("#");
                        } else {
                            sb.append("=");
                        }
                    }
                    double mbs = written / (1024.0 * 1024);
                    sb.append("] ").append(String.format("%.2f", mbs)).append(" MBs uploaded");
                    // Keeps each carriage return together with its bar when events from different
                    // threads interleave.
                    synchronized (this) {
                        runProcessHandler.print("\r");
                        runProcessHandler.print(sb.toString());
                    }
                }
            }
        };

        for (int i = 0; i < MULTIPART_UPLOAD_COUNT; i++) {
            // Captures the loop index in an effectively final local for the lambda.
            int partIndex = i;
            threadPool.execute(() -> {
                try {
                    long startPos = partIndex * uploadSize;
                    long curPartSize = (partIndex + 1 == MULTIPART_UPLOAD_COUNT) ? (fileLength - startPos) : uploadSize;
                    InputStream instream = new FileInputStream(file);
                    // Each task opens its own stream and skips to its offset, so the threads never
                    // share a read position.
                    instream.skip(startPos);
                    UploadPartRequest uploadPartRequest = new UploadPartRequest();
                    uploadPartRequest.setBucketName(bucketName);
                    uploadPartRequest.setKey(objectName);
                    uploadPartRequest.setUploadId(uploadId);
                    uploadPartRequest.setInputStream(instream);
                    // 设置上传的分片大小，最后一个分片包含剩余的全部数据。
                    uploadPartRequest.setPartSize(curPartSize);
                    // 设置分片号，从1开始。
                    uploadPartRequest.setPartNumber(partIndex + 1);
                    uploadPartRequest.setProgressListener(listener);
                    UploadPartResult uploadPartResult = ossClient.uploadPart(uploadPartRequest);
                    // 每次上传分片之后，将返回的PartETag保存在tags中。
                    tags.add(uploadPartResult.getPartETag());
                } catch (IOException e) {
                    runProcessHandler.error(e);
                    // Ends this task without adding its tag; execute does not pass the exception
                    // back, so the count check below detects it.
                    throw new RuntimeException(e);
                }
            });
        }
        threadPool.shutdown();
        // Waits, with no practical time limit, for all part tasks to finish.
        threadPool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        // Any failed part leaves fewer than five tags and raises here, which multipartUpload turns
        // into an abort.
        if (tags.size() != MULTIPART_UPLOAD_COUNT) {
            throw new IllegalStateException("wrong tags count " + tags.size());
        }
        // 按照分片号排序。
        tags.sort(Comparator.comparingInt(PartETag::getPartNumber));
        // 提交所有分片的PartETag，完成分片上传。
        CompleteMultipartUploadRequest completeMultipartUploadRequest =
                new CompleteMultipartUploadRequest(bucketName, objectName, uploadId, tags);
        // Parts finish in any order, hence the sort before completion; the newline afterwards ends
        // the progress line.
        ossClient.completeMultipartUpload(completeMultipartUploadRequest);
        runProcessHandler.print("\n");
    }

}
